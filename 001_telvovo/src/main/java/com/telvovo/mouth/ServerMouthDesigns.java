/*
 * Keeps each player's current mouth design on the server in a ConcurrentHashMap keyed by UUID; get
 * returns null for a player with no entry.
 */
package com.telvovo.mouth;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerMouthDesigns {
    private static final Map<UUID, MouthDesign> DESIGNS = new ConcurrentHashMap<>();

    private ServerMouthDesigns() {
    }

    public static void set(UUID id, MouthDesign design) {
        if (id == null) return;
        // A null or empty design deletes the entry rather than storing it, so get never returns an
        // empty design.
        if (design == null || design.isEmpty()) {
            DESIGNS.remove(id);
        } else {
            DESIGNS.put(id, design);
        }
    }

    public static MouthDesign get(UUID id) {
        return DESIGNS.get(id);
    }

    public static void remove(UUID id) {
        DESIGNS.remove(id);
    }
}
