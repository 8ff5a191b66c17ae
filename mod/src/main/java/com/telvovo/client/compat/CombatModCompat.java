package com.telvovo.client.compat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

/**
 * Detects mods that TelvoVo is <b>not compatible</b> with (combat and animation overhauls,
 * player model replacers) by their <b>ModIds</b>, and tells the player about them with a
 * one-line notice in chat.
 */
public final class CombatModCompat {
    /** Known incompatible mods, keyed by their ModId, in the order they are listed in the message. */
    private static final Map<String, String> INCOMPATIBLE = new LinkedHashMap<>();
    /**
     * This is null until detect() runs. After that it keeps the same value for the rest of the
     * session.
     */
    private static Boolean cachedDisabled;
    /** Detected display names from the {@link #detect()} pass. Subset of {@link #INCOMPATIBLE}
     *  values — only mods that are actually present are listed in the user-facing message. */
    private static final List<String> detectedNames = new ArrayList<>();

    static {
        // Combat / animation overhauls
        INCOMPATIBLE.put("epicfight",          "Epic Fight");
        INCOMPATIBLE.put("mobends",            "Mo' Bends");
        INCOMPATIBLE.put("bettercombat",       "Better Combat");
        INCOMPATIBLE.put("combatroll",         "Combat Roll");
        INCOMPATIBLE.put("dodge",              "Dodge");
        INCOMPATIBLE.put("firstperson",        "First Person Model");
        INCOMPATIBLE.put("firstpersonmod",     "First Person Mod");
        // Several ModIds share one display name, as the two MCA Reborn ids do. detect() lists each
        // name only once.
        INCOMPATIBLE.put("first_person_model", "First Person Model");
        // NPC / model replacers
        INCOMPATIBLE.put("customnpcs",         "Custom NPCs");
        INCOMPATIBLE.put("cpm",                "Customizable Player Models");
        INCOMPATIBLE.put("figura",             "Figura");
        INCOMPATIBLE.put("mca_reborn",         "MCA Reborn");
        INCOMPATIBLE.put("mcareborn",          "MCA Reborn");
    }

    private CombatModCompat() {}

    public static boolean isDisabled() {
        // Only the first call runs detection; later calls return the cached result.
        if (cachedDisabled == null) detect();
        return cachedDisabled;
    }

    private static synchronized void detect() {
        // The value is rechecked under the lock. If two threads pass the null check in
        // isDisabled(), only one of them fills detectedNames.
        if (cachedDisabled != null) return;
        detectedNames.clear();
        ModList mods = ModList.get();
        // With no mod list, the result is cached as "no conflict" and never rechecked.
        if (mods == null) { cachedDisabled = false; return; }

        for (Map.Entry<String, String> e : INCOMPATIBLE.entrySet()) {
            if (mods.isLoaded(e.getKey()) && !detectedNames.contains(e.getValue())) {
                detectedNames.add(e.getValue());
            }
        }
        // A single detected mod is enough to report TelvoVo as disabled.
        cachedDisabled = !detectedNames.isEmpty();
    }

    /**
     * If a conflict was detected and a player exists, sends an in-game chat message in
     * {@link ChatFormatting#YELLOW} listing the incompatible mods. Sends it on every call.
     */
    public static void notifyIfNeeded() {
        if (!isDisabled()) return;
        Minecraft mc = Minecraft.getInstance();
        // Without a player the notice is dropped, not queued.
        if (mc.player == null) return;
        // Names follow INCOMPATIBLE's insertion order, e.g. "Epic Fight, Figura".
        String joined = String.join(", ", detectedNames);
        Component line = Component.literal(formatMessage(joined))
                .withStyle(ChatFormatting.YELLOW);
        // Passing false sends the message to the chat log rather than the action bar overlay.
        mc.player.displayClientMessage(line, false);
    }

    private static String formatMessage(String modNames) {
        // Localize based on client language: Russian for a Russian locale, English otherwise.
        if (isRussianLocale()) {
            return "[TelvoVo] Привет! К сожалению, TelvoVo несовместим с: " + modNames
                    + ". Пока эти моды установлены, глаза отображаться не будут. Приятной игры!";
        }
        return "[TelvoVo] Hi! Unfortunately, TelvoVo isn't compatible with: " + modNames
                + ". Eyes won't be shown while these mods are installed. Enjoy the game!";
    }

    private static boolean isRussianLocale() {
        try {
            String code = Minecraft.getInstance().getLanguageManager().getSelected();
            // This matches any code beginning with ru, such as ru_ru.
            return code != null && code.toLowerCase().startsWith("ru");
        } catch (Throwable t) {
            return false;
        }
    }
}
