/*
 * Forge event handlers that, when one server player starts tracking another, send only the tracker
 * the target's stored mouth design and eye calibration. When a player logs out, they drop both
 * stored entries. Both stores are keyed by the value of m_20148_ on the player.
 */
package com.telvovo.server;

import com.telvovo.mouth.MouthDesign;
import com.telvovo.network.TelvoVoNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "telvovo", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TelvoVoServerEvents {

    private TelvoVoServerEvents() {}

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Events where either side is not a server player send nothing.
        if (!(event.getTarget() instanceof ServerPlayer target)) return;
        if (!(event.getEntity() instanceof ServerPlayer tracker)) return;
        // Push mouth sync
        MouthDesign design = com.telvovo.mouth.ServerMouthDesigns.get(target.m_20148_());
        // An absent or empty design produces no packet.
        if (design != null && !design.isEmpty()) {
            TelvoVoNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> tracker),
                    new TelvoVoNetwork.MouthSyncMsg(target.m_20148_(), design));
        }
        // Push eye calibration sync
        com.telvovo.client.render.layer.EyeCalibration cal =
                com.telvovo.eye.ServerEyeCalibrations.get(target.m_20148_());
        // Any stored calibration is sent, since there is no emptiness check here, unlike the
        // design.
        if (cal != null) {
            TelvoVoNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> tracker),
                    new com.telvovo.network.TelvoVoNetwork.EyeSyncMsg(target.m_20148_(), cal));
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // After logout, a tracking event for that player finds no entries until the stores are
        // filled again.
        com.telvovo.mouth.ServerMouthDesigns.remove(event.getEntity().m_20148_());
        com.telvovo.eye.ServerEyeCalibrations.remove(event.getEntity().m_20148_());
    }
}
