package com.telvovo.network;

import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.eye.ServerEyeCalibrations;
import com.telvovo.mouth.MouthDesign;
import com.telvovo.mouth.ServerMouthDesigns;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Packet registry and the shared server-side wiring. Two symmetric
 * channels, each with its own server holder + sync packet:
 *
 * <ul>
 *   <li><b>Mouth</b> ({@link MouthUpdatePayload} / {@link MouthSyncPayload}):
 *       server receive relays a {@link MouthSyncPayload} to every OTHER
 *       player, JOIN replays every recorded non-empty mouth, DISCONNECT
 *       forgets it.</li>
 *   <li><b>Eyes</b> ({@link EyeUpdatePayload} / {@link EyeSyncPayload}): the
 *       same routing for eye calibrations, with join replay and disconnect
 *       forget.</li>
 * </ul>
 *
 * All payloads register in the common entrypoint. Identifier namespace:
 * {@code telvovo:}.
 */
public final class TelvoVoNetwork {

    private TelvoVoNetwork() {
    }

    public static void registerCommon() {
        // Update payloads travel only client to server and sync payloads only server to client.
        // Each must be registered in its own direction.
        PayloadTypeRegistry.playC2S().register(MouthUpdatePayload.TYPE, MouthUpdatePayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(MouthSyncPayload.TYPE, MouthSyncPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(EyeUpdatePayload.TYPE, EyeUpdatePayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(EyeSyncPayload.TYPE, EyeSyncPayload.STREAM_CODEC);

        // Client edit -> store -> relay to everybody else.
        ServerPlayNetworking.registerGlobalReceiver(MouthUpdatePayload.TYPE,
                (payload, context) -> {
                    class_3222 sender = context.player();
                    MouthDesign design = payload.design();
                    // The design is stored before relaying so that a later joiner gets it through
                    // the join replay. An empty design is stored and relayed too, which lets peers
                    // clear a mouth.
                    ServerMouthDesigns.set(sender.method_5667(), design);
                    MouthSyncPayload sync = new MouthSyncPayload(sender.method_5667(), design);
                    for (class_3222 other : PlayerLookup.all(context.server())) {
                        // Reference comparison skips the author, whose client already has its own
                        // edit.
                        if (other != sender) {
                            ServerPlayNetworking.send(other, sync);
                        }
                    }
                });

        ServerPlayNetworking.registerGlobalReceiver(EyeUpdatePayload.TYPE,
                (payload, context) -> {
                    class_3222 sender = context.player();
                    EyeCalibration calibration = payload.calibration();
                    // Same store-then-relay order as the mouth channel.
                    ServerEyeCalibrations.set(sender.method_5667(), calibration);
                    EyeSyncPayload sync = new EyeSyncPayload(sender.method_5667(), calibration);
                    for (class_3222 other : PlayerLookup.all(context.server())) {
                        if (other != sender) {
                            ServerPlayNetworking.send(other, sync);
                        }
                    }
                });

        // Join replay: every other player's recorded non-empty mouth and eye
        // calibration, sent to the newcomer.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 joined = handler.field_14140;
            for (Map.Entry<UUID, MouthDesign> entry : ServerMouthDesigns.entries()) {
                // Empty mouths are not replayed, since a newcomer has nothing to clear. The
                // newcomer's own entry is never sent back to it.
                if (!entry.getKey().equals(joined.method_5667()) && !entry.getValue().isEmpty()) {
                    ServerPlayNetworking.send(joined, new MouthSyncPayload(entry.getKey(), entry.getValue()));
                }
            }
            // Unlike mouths, every stored calibration is replayed, with no emptiness filter.
            for (Map.Entry<UUID, EyeCalibration> entry : ServerEyeCalibrations.entries()) {
                if (!entry.getKey().equals(joined.method_5667())) {
                    ServerPlayNetworking.send(joined, new EyeSyncPayload(entry.getKey(), entry.getValue()));
                }
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Removing both entries on disconnect keeps join replays limited to players still
            // connected.
            ServerMouthDesigns.remove(handler.field_14140.method_5667());
            ServerEyeCalibrations.remove(handler.field_14140.method_5667());
        });
    }
}
