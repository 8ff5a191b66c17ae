package com.telvovo.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvovo.TestGame;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.mouth.MouthDesign;

import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** A peer's syncs reach this client and its next frame draws the peer's face with them. */
class ClientSyncTest {

    @Test
    void aPeersSyncsDrawItsEyesAndPaintedMouth() throws Exception {
        // A voice mod is installed so the mouth is drawn.
        StandIn game = TestGame.launch("voicechat");
        game.joinWorld();
        ServerPlayer alex = game.addPlayer("Alex");
        EyeCalibration eyes = EyeCalibration.DEFAULT.withColors(0xFF4BC4FF, 0xFF8B5A2B, 0xFFD0A070);
        alex.connection.handleCustomPayload(new EyeUpdatePayload(eyes));
        alex.connection.handleCustomPayload(new MouthUpdatePayload(MouthDesign.EMPTY.withCell(3, 1, 0xFFFF4B4B)));

        List<Integer> alexFace = faceColours(game, game.clientPlayer(alex.getUUID()));
        // Two cuboids (6 quads each) per eye colour, one for the painted pixel.
        assertEquals(12, count(alexFace, 0xFF4BC4FF));
        assertEquals(12, count(alexFace, 0xFF8B5A2B));
        assertEquals(12, count(alexFace, 0xFFD0A070));
        assertEquals(6, count(alexFace, 0xFFFF4B4B));
        // The local player keeps its own (default) face.
        List<Integer> myFace = faceColours(game, game.client().player);
        assertTrue(myFace.contains(EyeCalibration.DEFAULT_BASE_COLOR));
        assertFalse(myFace.contains(0xFF4BC4FF) || myFace.contains(0xFFFF4B4B));
    }

    private static List<Integer> faceColours(StandIn game, AbstractClientPlayer player) {
        return game.render(player).stream().filter(q -> q.type().texture().getNamespace().equals("telvovo"))
                .map(q -> q.color()).toList();
    }

    private static long count(List<Integer> colours, int colour) {
        return colours.stream().filter(c -> c == colour).count();
    }
}
