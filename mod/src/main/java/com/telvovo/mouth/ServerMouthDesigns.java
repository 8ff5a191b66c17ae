package com.telvovo.mouth;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server-side cache of every player's custom mouth design.
 *
 * <p>Mirrors {@code ServerEyeCalibrations}.
 */
public final class ServerMouthDesigns {

    /**
     * A concurrent map, so callers need no external lock, and iteration is weakly consistent.
     */
    private static final Map<UUID, MouthDesign> DESIGNS = new ConcurrentHashMap<>();

    private ServerMouthDesigns() {}

    /** Stores (or replaces) {@code id}'s mouth. {@code null} or empty removes the entry. */
    public static void set(UUID id, MouthDesign design) {
        if (id == null) return;
        // An empty design is removed, so get never returns an empty design; absent and empty both
        // read as null.
        if (design == null || design.isEmpty()) DESIGNS.remove(id);
        else DESIGNS.put(id, design);
    }

    /** Returns {@code id}'s cached mouth, or {@code null} if none is stored. */
    public static MouthDesign get(UUID id) {
        return DESIGNS.get(id);
    }

    /** All cached {@code uuid -> mouth} entries (weakly-consistent view). */
    public static Set<Map.Entry<UUID, MouthDesign>> entries() {
        // A live view: it reflects later changes, and removing through it removes from the cache.
        return DESIGNS.entrySet();
    }

    /** Removes {@code id}'s entry. */
    public static void remove(UUID id) {
        DESIGNS.remove(id);
    }
}
