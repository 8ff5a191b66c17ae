package com.telvovo.client.voice;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks how open each player's mouth should be based on their microphone loudness.
 *
 * <p>When a {@link Poller} is installed via {@link #setPoller}, the tracker polls it for the
 * current level of each player. Otherwise it falls back to levels pushed through
 * {@link #feed(UUID, float, long)}, which time out after {@link #HOLD_MILLIS}. {@link #mouthOpen}
 * smooths whichever signal is in use: attack fast (snap open), release slower (settle shut).
 */
public final class SpeakingTracker {

    /** How long a fed sample keeps a mouth open before it's treated as silence. */
    private static final long HOLD_MILLIS = 220;

    /** Millis for the mouth to fully open when speech starts (snappy). */
    private static final float ATTACK_MILLIS = 55f;
    /** Millis for the mouth to fully close when speech stops (slower, natural). */
    private static final float RELEASE_MILLIS = 130f;

    /** Supplies the live mic level (0..1) for a player, or 0 if unknown/silent. */
    public interface Poller {
        /**
         * Called on every mouthOpen while installed. Results outside 0..1 are clamped there, so
         * implementations need not clamp.
         */
        float level(UUID player, long now);
    }

    /**
     * feed writes target and lastFeedMillis (volatile, possibly from another thread). Only
     * mouthOpen reads or writes smoothed and lastSampleMillis.
     */
    private static final class Entry {
        volatile float target;       // what the next sample should head toward (0..1)
        volatile long lastFeedMillis;
        float smoothed;              // what the rig actually renders (0..1)
        long lastSampleMillis;
    }

    private static final Map<UUID, Entry> ENTRIES = new ConcurrentHashMap<>();

    /** Live-level source; when set, fed levels are not used by {@link #mouthOpen}. */
    private static volatile Poller poller;

    private SpeakingTracker() {}

    /** Installs a source of live mic levels. Pass null to uninstall. */
    public static void setPoller(Poller newPoller) {
        poller = newPoller;
    }

    /** Records a speaking-loudness sample (0..1) for {@code speaker}. */
    public static void feed(UUID speaker, float level, long now) {
        if (speaker == null) return;
        Entry entry = ENTRIES.computeIfAbsent(speaker, unused -> new Entry());
        entry.target = clamp01(level);
        entry.lastFeedMillis = now;
    }

    /**
     * Eased mouth-open amount for {@code speaker} at {@code now}: 0 (shut) to 1 (fully open).
     * Advances that player's smoothing state.
     */
    public static float mouthOpen(UUID speaker, long now) {
        // Read the volatile once so a concurrent setPoller cannot switch sources partway through
        // this call.
        Poller active = poller;
        float raw;
        if (active != null) {
            raw = clamp01(active.level(speaker, now));
        } else {
            Entry held = ENTRIES.get(speaker);
            // Hold window: a level fed at 1000 is used through 1220, then reads as 0. A player
            // never fed reads as 0.
            raw = (held != null && now - held.lastFeedMillis <= HOLD_MILLIS) ? held.target : 0f;
        }

        // Created even when polling, so the smoothing state exists. A new entry has
        // lastSampleMillis 0, so the first dt is huge, step caps at 1 and the mouth jumps straight
        // to raw.
        Entry entry = ENTRIES.computeIfAbsent(speaker, unused -> new Entry());
        long dt = now - entry.lastSampleMillis;
        entry.lastSampleMillis = now;
        // A clock that steps backwards gives dt 0, which leaves smoothed unchanged.
        if (dt < 0) dt = 0;

        // Rising uses the fast window and falling the slow one. For example, smoothed 0 to raw 1
        // with dt 11 gives step 0.2 and smoothed 0.2. Falling from 1 to 0 with dt 13 gives step
        // 0.1 and smoothed 0.9.
        float windowMillis = raw > entry.smoothed ? ATTACK_MILLIS : RELEASE_MILLIS;
        // The cap stops a frame gap longer than the window from overshooting raw.
        float step = Math.min(1f, dt / windowMillis);
        entry.smoothed += (raw - entry.smoothed) * step;
        return entry.smoothed;
    }

    /** Forget a player. */
    public static void remove(UUID speaker) {
        // Drops both the fed level and the smoothing state; the next mouthOpen starts fresh.
        ENTRIES.remove(speaker);
    }

    public static void clear() {
        ENTRIES.clear();
    }

    private static float clamp01(float value) {
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }
}
