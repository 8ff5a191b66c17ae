package com.telvovo.client.mouth;

import com.telvovo.mouth.MouthDesign;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side cache of the mouth design of every player this client knows, its own included, as
 * the eye layer draws them.
 *
 * <p>Mirrors {@code ServerMouthDesigns} on the client.
 */
public final class MouthDesignStore {

    /**
     * Written by payload handlers and the editor, read by the renderer, so a concurrent map.
     */
    private static final Map<UUID, MouthDesign> DESIGNS = new ConcurrentHashMap<>();

    private MouthDesignStore() {}

    /** Returns {@code id}'s design, or {@link MouthDesign#EMPTY} when none is stored; never null. */
    public static MouthDesign get(UUID id) {
        return DESIGNS.getOrDefault(id, MouthDesign.EMPTY);
    }

    /** Stores (or replaces) {@code id}'s design, whether a peer's sync or the local player's own. */
    public static void applyRemote(UUID id, MouthDesign design) {
        DESIGNS.put(id, design);
    }

    /** Forgets every design, as on leaving a server. */
    public static void clear() {
        DESIGNS.clear();
    }
}
