package com.telvovo.eye;

import com.telvovo.client.render.layer.EyeCalibration;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server-side cache of every player's current eye calibration.
 */
public final class ServerEyeCalibrations {

    /**
     * A concurrent map, so set, get and remove need no external lock, and iterating entries()
     * never throws ConcurrentModificationException.
     */
    private static final Map<UUID, EyeCalibration> CALIBRATIONS = new ConcurrentHashMap<>();

    private ServerEyeCalibrations() {}

    /** Stores (or replaces) {@code id}'s current calibration. */
    public static void set(UUID id, EyeCalibration calibration) {
        // A null id or calibration is ignored. A null never removes an entry; use remove.
        if (id == null || calibration == null) return;
        CALIBRATIONS.put(id, calibration);
    }

    /** Returns {@code id}'s calibration, or {@code null} if none is stored. */
    public static EyeCalibration get(UUID id) {
        return CALIBRATIONS.get(id);
    }

    /** All cached {@code uuid -> calibration} entries (weakly-consistent view). */
    public static Set<Map.Entry<UUID, EyeCalibration>> entries() {
        // A live view: it reflects later changes, and removing through it removes from the cache.
        return CALIBRATIONS.entrySet();
    }

    /** Removes {@code id}'s entry. */
    public static void remove(UUID id) {
        CALIBRATIONS.remove(id);
    }
}
