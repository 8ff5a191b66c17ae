// Stand-in for Minecraft 1.21.1's ModelLayers: the two player model layers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the two player layers exist here.
 */
public final class ModelLayers {
    public static final ModelLayerLocation PLAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minecraft", "player"), "main");
    public static final ModelLayerLocation PLAYER_SLIM =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minecraft", "player_slim"), "main");

    private ModelLayers() {}
}
