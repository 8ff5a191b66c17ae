/*
 * Launches the game and checks what loading the mod leaves in place: all four payload types
 * registered in their directions, a single eye layer on each player skin renderer, a config screen
 * factory that builds the eye calibration screen, and a speaking tracker that answers from fed
 * levels. Every check reads registries or static state set up at launch, so no world is joined.
 */
package com.telvovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvovo.client.gui.EyeCalibrationScreen;
import com.telvovo.client.render.layer.EyeLayerRenderer;
import com.telvovo.client.voice.SpeakingTracker;
import com.telvovo.network.EyeSyncPayload;
import com.telvovo.network.EyeUpdatePayload;
import com.telvovo.network.MouthSyncPayload;
import com.telvovo.network.MouthUpdatePayload;

import java.util.UUID;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class LoadTest {

    @Test
    void loadingRegistersPayloadsEyeLayerAndConfigScreenButNoPlasmoAddon() throws Exception {
        StandIn game = TestGame.launch();
        // Updates go client to server, syncs server to client.
        assertTrue(NetworkRegistry.isRegistered(EyeUpdatePayload.TYPE, true));
        assertTrue(NetworkRegistry.isRegistered(MouthUpdatePayload.TYPE, true));
        assertTrue(NetworkRegistry.isRegistered(EyeSyncPayload.TYPE, false));
        assertTrue(NetworkRegistry.isRegistered(MouthSyncPayload.TYPE, false));
        // Each skin renderer must hold exactly one layer, and it must be the eye layer, so any
        // extra layer fails the size check.
        game.client().getEntityRenderDispatcher().getSkinMap().values().forEach(renderer -> {
            var layers = ((LivingEntityRenderer<?, ?>) renderer).getLayers();
            assertEquals(1, layers.size());
            assertTrue(layers.get(0) instanceof EyeLayerRenderer);
        });
        // orElseThrow fails the test when the mod has no config screen extension; the factory then
        // gets the current client screen as its parent.
        IConfigScreenFactory factory = game.mod("telvovo").getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(EyeCalibrationScreen.class, factory.createScreen(game.mod("telvovo"), game.client().screen));
        // Without Plasmo Voice no poller is installed, so fed levels drive the mouth.
        UUID speaker = UUID.randomUUID();
        // The level is fed and read at the same instant, 1000, so mouthOpen must report exactly 1
        // with no time passing between them.
        SpeakingTracker.feed(speaker, 1f, 1000);
        assertEquals(1f, SpeakingTracker.mouthOpen(speaker, 1000));
    }
}
