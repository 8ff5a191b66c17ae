package com.telvovo.client.net;

import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.network.TelvoVoNetwork;

import net.minecraft.client.Minecraft;

/**
 * Client-side outbound network helpers.
 */
public final class EyeClientNet {

    private EyeClientNet() {}

    /** Sends the given calibration to the server; no-op if no server connection. */
    public static void sendUpdate(EyeCalibration calibration) {
        // Returns early when this call yields null, before the channel is touched.
        if (Minecraft.m_91087_().m_91403_() == null) return;
        if (TelvoVoNetwork.CHANNEL == null) return; // not yet set up
        try {
            // Every Throwable, Errors included, is swallowed, so the caller never learns whether
            // the send failed.
            TelvoVoNetwork.CHANNEL.sendToServer(new TelvoVoNetwork.EyeUpdateMsg(calibration));
        } catch (Throwable ignored) {
            // Best-effort send; failures are ignored.
        }
    }
}
