package com.telvovo.client.net;

import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.network.EyeUpdatePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * C2S sender for the client edit of {@link com.telvovo.client.render.layer.EyeCalibration}. No-op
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
            if (ClientPlayNetworking.canSend(EyeUpdatePayload.TYPE)) {
                ClientPlayNetworking.send(new EyeUpdatePayload(calibration));
            }
        } catch (Throwable ignored) {
        }
    }
}
