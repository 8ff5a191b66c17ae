/*
 * Keeps a reverse lookup from each loaded player's skin texture to that player's UUID, so code
 * holding only a texture can find its owner; refresh rebuilds it from the current level and clear
 * empties it.
 */
package com.telvovo.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class SkinResolver {

    private static final Map<ResourceLocation, UUID> SKIN_TO_UUID = new ConcurrentHashMap<>();

    private SkinResolver() {}

    public static UUID uuidForSkin(ResourceLocation texture) {
        // Returns null both for a null texture and for a texture no loaded player uses.
        return texture == null ? null : SKIN_TO_UUID.get(texture);
    }

    public static void refresh() {
        Minecraft mc = Minecraft.getInstance();
        // Clearing before the level check leaves the map empty when no world is loaded.
        SKIN_TO_UUID.clear();
        if (mc.level == null) return;
        for (AbstractClientPlayer p : mc.level.players()) {
            // Players sharing one texture overwrite each other, so the last one iterated wins.
            SKIN_TO_UUID.put(p.getSkin().texture(), p.getUUID());
        }
    }

    public static void clear() {
        SKIN_TO_UUID.clear();
    }
}
