package com.telvovo.client.net;

import com.telvovo.mouth.MouthDesign;
import com.telvovo.network.MouthUpdatePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.neoforge.network.PacketDistributor;

/** C2S sender for a locally edited {@link MouthDesign}. */
public final class MouthClientNet {
    private MouthClientNet() {}

    /**
     * Silently skipped when the server has not registered the payload or sending throws.
     */
    public static void sendUpdate(MouthDesign design) {
        try {
            // Only with a connection whose server registered the payload.
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            if (connection != null && connection.hasChannel(MouthUpdatePayload.TYPE)) {
                PacketDistributor.sendToServer(new MouthUpdatePayload(design));
            }
        } catch (Throwable ignored) {
        }
    }
}
