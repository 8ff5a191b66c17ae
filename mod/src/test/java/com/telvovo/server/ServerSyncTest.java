package com.telvovo.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvovo.TestGame;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.mouth.MouthDesign;
import com.telvovo.network.EyeSyncPayload;
import com.telvovo.network.EyeUpdatePayload;
import com.telvovo.network.MouthSyncPayload;
import com.telvovo.network.MouthUpdatePayload;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** The server stores, relays and replays each player's calibration and mouth. */
class ServerSyncTest {

    private static final EyeCalibration EYES = EyeCalibration.DEFAULT.withColors(0xFF00A0FF, 0xFF202020, 0xFFE0B090);
    private static final MouthDesign MOUTH = MouthDesign.EMPTY.withCell(4, 2, 0xFFC02020);

    private static StandIn game;

    @BeforeAll
    static void launch() throws Exception {
        game = TestGame.launch();
    }

    @Test
    void updatesAreRelayedToOthersReplayedToTrackersAndDroppedOnLogout() {
        ServerPlayer ann = game.addPlayer("Ann");
        ServerPlayer ben = game.addPlayer("Ben");
        ServerPlayer cat = game.addPlayer("Cat");
        ann.connection.handleCustomPayload(new EyeUpdatePayload(EYES));
        ann.connection.handleCustomPayload(new MouthUpdatePayload(MOUTH));
        for (ServerPlayer peer : List.of(ben, cat)) {
            List<CustomPacketPayload> got = about(peer, ann);
            assertEquals(2, got.size());
            assertEquals(0xFF00A0FF, ((EyeSyncPayload) got.get(0)).calibration().baseColor);
            assertTrue(((MouthSyncPayload) got.get(1)).design().equalsDesign(MOUTH));
        }
        assertTrue(ann.connection.sent().isEmpty());

        // Dan joins and starts tracking Ann: he gets her stored mouth and calibration.
        ServerPlayer dan = game.addPlayer("Dan");
        assertEquals(List.of(MouthSyncPayload.class, EyeSyncPayload.class),
                about(dan, ann).stream().map(Object::getClass).toList());

        // Ann leaves and comes back: those tracking her again get nothing beyond the two above.
        game.logout(ann);
        ServerPlayer annAgain = game.addPlayer("Ann");
        for (ServerPlayer peer : List.of(ben, cat, dan)) {
            assertEquals(2, about(peer, annAgain).size());
        }
    }

    @Test
    void trackingSendsNoEmptyOrMissingMouthButAnEmptyUpdateIsRelayed() {
        ServerPlayer eve = game.addPlayer("Eve");
        ServerPlayer fay = game.addPlayer("Fay");
        ServerPlayer gus = game.addPlayer("Gus");
        // Eve: a calibration and no mouth. Fay: a mouth, then cleared.
        eve.connection.handleCustomPayload(new EyeUpdatePayload(EYES));
        fay.connection.handleCustomPayload(new EyeUpdatePayload(EYES));
        fay.connection.handleCustomPayload(new MouthUpdatePayload(MOUTH));
        fay.connection.handleCustomPayload(new MouthUpdatePayload(MouthDesign.EMPTY));
        // Gus is told of the clear, so his copy of Fay's mouth goes.
        List<CustomPacketPayload> toGus = about(gus, fay);
        assertTrue(((MouthSyncPayload) toGus.get(toGus.size() - 1)).design().isEmpty());

        ServerPlayer hal = game.addPlayer("Hal");
        assertEquals(List.of(EyeSyncPayload.class), about(hal, eve).stream().map(Object::getClass).toList());
        assertEquals(List.of(EyeSyncPayload.class), about(hal, fay).stream().map(Object::getClass).toList());
        // Gus stored nothing: tracking him sends nothing.
        assertTrue(about(hal, gus).isEmpty());
    }

    /** What the server sent to {@code to} about {@code owner}, in order. */
    private static List<CustomPacketPayload> about(ServerPlayer to, ServerPlayer owner) {
        return to.connection.sent().stream()
                .filter(p -> owner.getUUID().equals(p instanceof EyeSyncPayload e ? e.owner() : ((MouthSyncPayload) p).owner()))
                .toList();
    }
}
