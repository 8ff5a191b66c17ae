package com.telvovo.network;

import com.telvovo.client.mouth.MouthDesignStore;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.eye.ServerEyeCalibrations;
import com.telvovo.mouth.MouthDesign;
import com.telvovo.mouth.ServerMouthDesigns;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Packet registry and the shared server-side wiring. Two symmetric
 * channels, each with its own server holder + sync packet:
 *
 * <ul>
 *   <li><b>Mouth</b> ({@link MouthUpdatePayload} / {@link MouthSyncPayload}):
 *       server receive relays a {@link MouthSyncPayload} to every OTHER
 *       player; the client applies a peer's sync.</li>
 *   <li><b>Eyes</b> ({@link EyeUpdatePayload} / {@link EyeSyncPayload}): the
 *       same routing for eye calibrations.</li>
 * </ul>
 *
 * Replaying stored state to players who start tracking another, and forgetting it on logout, is
 * {@code TelvoVoServerEvents}' work. All payloads register on the mod bus's
 * {@link RegisterPayloadHandlersEvent}. Identifier namespace: {@code telvovo:}.
 */
public final class TelvoVoNetwork {

    private TelvoVoNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        // Update payloads travel only client to server and sync payloads only server to client.
        // Each must be registered in its own direction.
        // Client edit -> store -> relay to everybody else.
        registrar.playToServer(MouthUpdatePayload.TYPE, MouthUpdatePayload.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer sender = (ServerPlayer) context.player();
                    MouthDesign design = payload.design();
                    // The design is stored before relaying so that a later tracker gets it through
                    // the start-tracking sync. An empty design is stored and relayed too, which lets peers
                    // clear a mouth.
                    ServerMouthDesigns.set(sender.getUUID(), design);
                    MouthSyncPayload sync = new MouthSyncPayload(sender.getUUID(), design);
                    for (ServerPlayer other : sender.getServer().getPlayerList().getPlayers()) {
                        // Reference comparison skips the author, whose client already has its own
                        // edit.
                        if (other != sender) {
                            PacketDistributor.sendToPlayer(other, sync);
                        }
                    }
                });
        registrar.playToClient(MouthSyncPayload.TYPE, MouthSyncPayload.STREAM_CODEC,
                (payload, context) -> MouthDesignStore.applyRemote(payload.owner(), payload.design()));

        registrar.playToServer(EyeUpdatePayload.TYPE, EyeUpdatePayload.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer sender = (ServerPlayer) context.player();
                    EyeCalibration calibration = payload.calibration();
                    // Same store-then-relay order as the mouth channel.
                    ServerEyeCalibrations.set(sender.getUUID(), calibration);
                    EyeSyncPayload sync = new EyeSyncPayload(sender.getUUID(), calibration);
                    for (ServerPlayer other : sender.getServer().getPlayerList().getPlayers()) {
                        if (other != sender) {
                            PacketDistributor.sendToPlayer(other, sync);
                        }
                    }
                });
        registrar.playToClient(EyeSyncPayload.TYPE, EyeSyncPayload.STREAM_CODEC,
                (payload, context) -> EyeCalibration.register(payload.owner(), payload.calibration()));
    }
}
