package com.telvovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.telvovo.client.voice.SpeakingTracker;
import com.telvovo.client.voice.plasmo.PlasmoVoiceIntegration;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import standin.StandIn;

class PlasmoLoadTest {

    @Test
    void loadingWithPlasmoVoiceLoadsTheAddonAndItsPoller() throws Exception {
        StandIn game = TestGame.launch("plasmovoice");
        assertEquals(1, game.plasmoVoice().addons().size());
        assertInstanceOf(PlasmoVoiceIntegration.class, game.plasmoVoice().addons().get(0));
        // The addon's poller now answers for SpeakingTracker: an activated source opens the mouth,
        // and a fed level alone no longer does.
        UUID speaking = UUID.randomUUID();
        UUID fed = UUID.randomUUID();
        game.plasmoVoice().setActivated(speaking, true);
        SpeakingTracker.feed(fed, 1f, 1000);
        assertEquals(1f, SpeakingTracker.mouthOpen(speaking, 1000));
        assertEquals(0f, SpeakingTracker.mouthOpen(fed, 1000));
    }
}
