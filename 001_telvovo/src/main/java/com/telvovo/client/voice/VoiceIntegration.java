/*
 * Reports whether a voice chat mod is loaded and keeps the local player's UUID for the voice
 * plugin to use; the volatile fields make each write visible to other threads.
 */
package com.telvovo.client.voice;

import java.util.UUID;

import net.minecraftforge.fml.ModList;

public final class VoiceIntegration {
    private static volatile UUID localPlayerId;
    private static volatile Boolean providerPresent;

    private VoiceIntegration() {}

    /**
     * The first answer is cached in providerPresent and reused by every later call, including
     * false when ModList.get() returns null. isPlasmoLoaded queries ModList on each call.
     */
    public static boolean hasProvider() {
        Boolean cached = providerPresent;
        if (cached != null) return cached;
        ModList mods = ModList.get();
        boolean present = mods != null
                && (mods.isLoaded("voicechat") || mods.isLoaded("plasmovoice"));
        providerPresent = present;
        return present;
    }

    public static boolean isPlasmoLoaded() {
        ModList mods = ModList.get();
        return mods != null && mods.isLoaded("plasmovoice");
    }

    public static void setLocalPlayerId(UUID id) {
        localPlayerId = id;
    }

    public static UUID getLocalPlayerId() {
        return localPlayerId;
    }
}
