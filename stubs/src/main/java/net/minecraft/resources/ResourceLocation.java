// Stand-in for Minecraft 1.21.1's ResourceLocation: a namespace:path pair.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        // Unlike Minecraft, nothing here checks the characters of the namespace or path, so
        // invalid ids are accepted.
        return new ResourceLocation(namespace, path);
    }

    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
