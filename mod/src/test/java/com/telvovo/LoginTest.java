/*
 * Joins and leaves a world with another server player online and checks three things: the saved
 * calibration and mouth are applied locally and relayed to that player, an empty saved mouth is
 * never sent, and leaving clears every per-session store. The game is launched once for the class,
 * and each test leaves the world afterwards so the next one starts disconnected. Relayed payloads
 * are read from the other player's sent queue, filtered by class and owner.
 */
package com.telvovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvovo.client.SkinResolver;
import com.telvovo.client.compat.CombatModCompat;
import com.telvovo.client.mouth.MouthDesignStorage;
import com.telvovo.client.mouth.MouthDesignStore;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.render.layer.EyeCalibrationStorage;
import com.telvovo.client.voice.SpeakingTracker;
import com.telvovo.client.voice.VoiceIntegration;
import com.telvovo.mouth.MouthDesign;
import com.telvovo.network.EyeSyncPayload;
import com.telvovo.network.EyeUpdatePayload;
import com.telvovo.network.MouthSyncPayload;
import com.telvovo.network.MouthUpdatePayload;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** Login and logout with no other mod installed: what logging in sends and sets, and logging out clears. */
class LoginTest {

    /**
     * The first colour is read back later as baseColor and the second as pupilColor.
     */
    private static final EyeCalibration SAVED = EyeCalibration.DEFAULT.withColors(0xFF2040C0, 0xFF101010, 0xFFC08060);
    /**
     * withCell appends each new cell, so this packs as 0x21E03030 then 0x31E03030 (cellByte
     * col<<4|row); the order matters because equalsDesign compares it.
     */
    private static final MouthDesign MOUTH = MouthDesign.EMPTY.withCell(2, 1, 0xFFE03030).withCell(3, 1, 0xFFE03030);

    private static StandIn game;

    @BeforeAll
    static void launch() throws Exception {
        game = TestGame.launch();
    }

    @AfterEach
    void leave() {
        // Skipped when no player is present, so a test that already left the world does not leave
        // it twice.
        if (game.client().player != null) game.leaveWorld();
    }

    @Test
    void loginAppliesAndSendsTheSavedCalibrationAndMouth() {
        // Saved before joining, since the join is what applies these values locally and sends
        // them.
        EyeCalibrationStorage.save(SAVED);
        MouthDesignStorage.save(MOUTH);
        // Bob is online before the local player joins, so he is in the player list when the server
        // relays.
        ServerPlayer bob = game.addPlayer("Bob");
        LocalPlayer me = game.joinWorld();

        assertEquals(0xFF2040C0, EyeCalibration.forUuid(me.getUUID()).baseColor);
        assertTrue(MouthDesignStore.get(me.getUUID()).equalsDesign(MOUTH));
        assertEquals(me.getUUID(), VoiceIntegration.getLocalPlayerId());
        // The server got both and relayed them to Bob.
        EyeSyncPayload eyes = (EyeSyncPayload) first(bob, EyeSyncPayload.class, me.getUUID());
        assertEquals(0xFF101010, eyes.calibration().pupilColor);
        // first throws an AssertionError naming the class when no matching payload reached Bob.
        MouthSyncPayload mouth = (MouthSyncPayload) first(bob, MouthSyncPayload.class, me.getUUID());
        assertTrue(mouth.design().equalsDesign(MOUTH));
        // No incompatible mod: no notice.
        assertFalse(CombatModCompat.isDisabled());
        assertTrue(game.client().gui.getChat().getMessages().isEmpty());
    }

    @Test
    void anEmptySavedMouthIsNotSent() {
        EyeCalibrationStorage.save(SAVED);
        MouthDesignStorage.save(MouthDesign.EMPTY);
        ServerPlayer cy = game.addPlayer("Cy");
        LocalPlayer me = game.joinWorld();

        // The calibration still goes; the mouth does not, neither relayed nor replayed on tracking.
        first(cy, EyeSyncPayload.class, me.getUUID());
        assertTrue(about(cy, MouthSyncPayload.class, me.getUUID()).isEmpty());
    }

    @Test
    void logoutClearsEverySessionStore() {
        LocalPlayer me = game.joinWorld();
        ServerPlayer alex = game.addPlayer("Alex");
        // Alex's updates go straight into the server handlers, which store them and relay them to
        // the local client.
        alex.connection.handleCustomPayload(new EyeUpdatePayload(SAVED));
        alex.connection.handleCustomPayload(new MouthUpdatePayload(MOUTH));
        long now = System.currentTimeMillis();
        SpeakingTracker.feed(alex.getUUID(), 1f, now);
        // The tick comes before the client reads below, which expect Alex's relayed calibration
        // and his client-side player to exist.
        game.tick();
        ResourceLocation alexSkin = game.clientPlayer(alex.getUUID()).getSkin().texture();
        assertEquals(alex.getUUID(), SkinResolver.uuidForSkin(alexSkin));
        assertEquals(0xFF2040C0, EyeCalibration.forUuid(alex.getUUID()).baseColor);

        game.leaveWorld();
        assertNull(VoiceIntegration.getLocalPlayerId());
        // Read at the same moment the level was fed, so 0 shows the tracker was cleared, not that
        // time passed.
        assertEquals(0f, SpeakingTracker.mouthOpen(alex.getUUID(), now));
        assertTrue(MouthDesignStore.get(alex.getUUID()).isEmpty());
        assertNull(SkinResolver.uuidForSkin(alexSkin));
        // With the stores cleared, forUuid falls back to the shared DEFAULT instance for the peer
        // and for the local player alike.
        assertSame(EyeCalibration.DEFAULT, EyeCalibration.forUuid(alex.getUUID()));
        assertSame(EyeCalibration.DEFAULT, EyeCalibration.forUuid(me.getUUID()));
    }

    /**
     * Any payload that is not an EyeSyncPayload is cast to MouthSyncPayload, so type must be one
     * of the two sync classes.
     */
    private static List<CustomPacketPayload> about(ServerPlayer to, Class<?> type, UUID owner) {
        return to.connection.sent().stream().filter(type::isInstance)
                .filter(p -> owner.equals(p instanceof EyeSyncPayload e ? e.owner() : ((MouthSyncPayload) p).owner()))
                .toList();
    }

    private static CustomPacketPayload first(ServerPlayer to, Class<?> type, UUID owner) {
        return about(to, type, owner).stream().findFirst().orElseThrow(() -> new AssertionError("no " + type.getSimpleName()));
    }
}
