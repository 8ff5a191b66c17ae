/*
 * Keeps a map from each player's skin identifier to that player's UUID; refresh rebuilds it from
 * the current player list and clear empties it, so a lookup only sees players present at the last
 * refresh.
 */
package com.telvovo.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

public final class SkinResolver {
    private static final Map<class_2960, UUID> SKIN_TO_UUID = new ConcurrentHashMap<>();

    private SkinResolver() {}

    public static UUID uuidForSkin(class_2960 skin) {
        // A null skin returns null without touching the map, because ConcurrentHashMap rejects
        // null keys.
        return skin == null ? null : SKIN_TO_UUID.get(skin);
    }

    public static void refresh() {
        class_310 mc = class_310.method_1551();
        SKIN_TO_UUID.clear();
        if (mc.field_1687 == null) return;
        for (class_742 player : mc.field_1687.method_18456()) {
            SKIN_TO_UUID.put(player.method_52814().comp_1626(), player.method_5667());
        }
    }

    public static void clear() {
        SKIN_TO_UUID.clear();
    }
}
