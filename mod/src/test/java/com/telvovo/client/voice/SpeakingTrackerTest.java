package com.telvovo.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SpeakingTrackerTest {

    private final UUID speaker = UUID.randomUUID();

    @AfterEach
    void reset() {
        SpeakingTracker.setPoller(null);
        SpeakingTracker.clear();
    }

    @Test
    void opensFastAndClosesSlowly() {
        SpeakingTracker.feed(speaker, 0f, 1000);
        assertEquals(0f, SpeakingTracker.mouthOpen(speaker, 1000));
        SpeakingTracker.feed(speaker, 1f, 1000);
        // Opening: 11 of 55 ms moves a fifth of the way, 55 ms more arrives.
        assertEquals(0.2f, SpeakingTracker.mouthOpen(speaker, 1011), 1e-6);
        assertEquals(1f, SpeakingTracker.mouthOpen(speaker, 1066), 1e-6);
        // Closing: 13 of 130 ms moves a tenth of the way, 65 ms more half the rest.
        SpeakingTracker.feed(speaker, 0f, 1066);
        assertEquals(0.9f, SpeakingTracker.mouthOpen(speaker, 1079), 1e-6);
        assertEquals(0.45f, SpeakingTracker.mouthOpen(speaker, 1144), 1e-6);
        // A clock stepping back leaves the mouth where it is.
        assertEquals(0.45f, SpeakingTracker.mouthOpen(speaker, 1100), 1e-6);
    }

    @Test
    void aFedLevelHoldsFor220MillisAndIsClamped() {
        UUID late = UUID.randomUUID();
        SpeakingTracker.feed(speaker, 0.7f, 1000);
        SpeakingTracker.feed(late, 0.7f, 1000);
        // A speaker's first sample jumps straight to the level, so each reads it unsmoothed.
        assertEquals(0.7f, SpeakingTracker.mouthOpen(speaker, 1220));
        assertEquals(0f, SpeakingTracker.mouthOpen(late, 1221));
        assertEquals(0f, SpeakingTracker.mouthOpen(UUID.randomUUID(), 1000));

        UUID loud = UUID.randomUUID();
        UUID negative = UUID.randomUUID();
        SpeakingTracker.feed(loud, 1.5f, 1000);
        SpeakingTracker.feed(negative, -0.5f, 1000);
        assertEquals(1f, SpeakingTracker.mouthOpen(loud, 1000));
        assertEquals(0f, SpeakingTracker.mouthOpen(negative, 1000));
    }

    @Test
    void anInstalledPollerReplacesFedLevelsAndIsClamped() {
        UUID quiet = UUID.randomUUID();
        SpeakingTracker.feed(speaker, 1f, 1000);
        SpeakingTracker.feed(quiet, 1f, 1000);
        SpeakingTracker.setPoller((player, now) -> player.equals(speaker) ? 2f : -1f);
        assertEquals(1f, SpeakingTracker.mouthOpen(speaker, 1000));
        assertEquals(0f, SpeakingTracker.mouthOpen(quiet, 1000));
    }
}
