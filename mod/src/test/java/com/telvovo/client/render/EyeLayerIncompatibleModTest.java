/*
 * Checks that with Figura installed alongside voicechat, rendering either the local player or
 * another player who is sending voice audio still yields quads, but no face box.
 */
package com.telvovo.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.telvovo.TestGame;

import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** With an incompatible mod installed the eye layer draws nothing, mouth included. */
class EyeLayerIncompatibleModTest {

    @Test
    void drawsNoFaceForAnyPlayer() throws Exception {
        StandIn game = TestGame.launch("voicechat", "figura");
        game.joinWorld();
        ServerPlayer alex = game.addPlayer("Alex");
        // Alex gets loud voice samples, so a mouth would open if the layer drew a face.
        game.voicechat().receiveEntitySound(alex.getUUID(), new short[] {8000, -8000});
        for (AbstractClientPlayer player : List.of(game.client().player, game.clientPlayer(alex.getUUID()))) {
            List<MultiBufferSource.Quad> quads = game.render(player);
            // The player model is still drawn, so the empty face list comes from the eye layer
            // skipping its drawing.
            assertFalse(quads.isEmpty());
            assertEquals(List.of(), FaceBox.of(quads));
        }
    }
}
