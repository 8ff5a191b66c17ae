/*
 * Launched with voicechat only, VoiceIntegration must report a voice provider while isPlasmoLoaded
 * stays false.
 */
package com.telvovo.client.voice;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvovo.TestGame;

import org.junit.jupiter.api.Test;

class VoiceIntegrationTest {

    @Test
    void simpleVoiceChatAloneIsAProviderButNotPlasmo() throws Exception {
        TestGame.launch("voicechat");
        assertTrue(VoiceIntegration.hasProvider());
        assertFalse(VoiceIntegration.isPlasmoLoaded());
    }
}
