package com.telvovo.client.voice;

import java.util.UUID;

import net.neoforged.fml.ModList;

/**
 * Small seam for "which voice mod is present" plus the local player's id.
 *
 * {@link #hasProvider()} detects an installed voice-chat mod; the result is probed once and cached.
 */
public final class VoiceIntegration {

    /** Cached probe of the installed voice mods. */
    private static volatile Boolean providerPresent;

    private VoiceIntegration() {
    }

    /** Whether a voice-chat mod (Simple Voice Chat or Plasmo Voice) is installed. */
    public static boolean hasProvider() {
        // Read the volatile field once so the null check and the return see the same value.
        // Concurrent first calls may both probe, which only repeats the lookup.
        Boolean cached = providerPresent;
        if (cached != null) {
            return cached;
        }
        ModList mods = ModList.get();
        boolean present = mods != null && (mods.isLoaded("voicechat") || mods.isLoaded("plasmovoice"));
        providerPresent = present;
        return present;
    }

    /** Whether the specific Plasmo Voice mod is installed. */
    public static boolean isPlasmoLoaded() {
        // Not cached, unlike hasProvider: ModList is probed on every call, and the result is false
        // while ModList.get() is null.
        ModList mods = ModList.get();
        return mods != null && mods.isLoaded("plasmovoice");
    }

    /**
     * Null until setLocalPlayerId runs. Volatile, so a value written on one thread is seen by
     * readers on other threads.
     */
    private static volatile UUID localPlayerId;

    public static void setLocalPlayerId(UUID id) {
        localPlayerId = id;
    }

    public static UUID getLocalPlayerId() {
        return localPlayerId;
    }
}
