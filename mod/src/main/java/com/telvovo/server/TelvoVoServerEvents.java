/*
 * Sends one player's server-held mouth design and eye calibration to each player who starts
 * tracking them. Packets go only to that tracker, not to everyone. Both stores are keyed by the
 * tracked player's UUID and lose that player's entries at logout.
 */
package com.telvovo.server;

import com.telvovo.TelvoVo;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.eye.ServerEyeCalibrations;
import com.telvovo.mouth.MouthDesign;
import com.telvovo.mouth.ServerMouthDesigns;
import com.telvovo.network.EyeSyncPayload;
import com.telvovo.network.MouthSyncPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = TelvoVo.MODID, bus = EventBusSubscriber.Bus.GAME)
public final class TelvoVoServerEvents {

    private TelvoVoServerEvents() {
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only a player tracking another player goes on: target is the one being watched, tracker
        // is the one who receives the packets.
        if (!(event.getTarget() instanceof ServerPlayer target) || !(event.getEntity() instanceof ServerPlayer tracker)) {
            return;
        }

        MouthDesign mouthDesign = ServerMouthDesigns.get(target.getUUID());
        // A missing or empty design sends nothing.
        if (mouthDesign != null && !mouthDesign.isEmpty()) {
            PacketDistributor.sendToPlayer(tracker, new MouthSyncPayload(target.getUUID(), mouthDesign));
        }

        EyeCalibration eyeCalibration = ServerEyeCalibrations.get(target.getUUID());
        // Unlike the mouth design, there is no emptiness check here, so any stored calibration is
        // sent.
        if (eyeCalibration != null) {
            PacketDistributor.sendToPlayer(tracker, new EyeSyncPayload(target.getUUID(), eyeCalibration));
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // After logout, tracking events send nothing for this UUID until new data is stored.
        ServerMouthDesigns.remove(event.getEntity().getUUID());
        ServerEyeCalibrations.remove(event.getEntity().getUUID());
    }
}
