package com.telvovo.client.net;

import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.network.EyeUpdatePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * C2S sender for the client edit of {@link EyeCalibration}. No-op
 * when the server has not registered the payload.
 */
public final class EyeClientNet {
    private EyeClientNet() {}

    /**
     * Does nothing when the server cannot receive the payload; any error is swallowed so editing
     * never fails on the client.
     */
    public static void sendUpdate(EyeCalibration calibration) {
        try {
            // Only with a connection whose server registered the payload.
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            if (connection != null && connection.hasChannel(EyeUpdatePayload.TYPE)) {
                PacketDistributor.sendToServer(new EyeUpdatePayload(calibration));
            }
        } catch (Throwable ignored) {
        }
    }
}
