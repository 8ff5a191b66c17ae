package com.telvovo.client.net;

import com.telvovo.mouth.MouthDesign;
import com.telvovo.network.TelvoVoNetwork;

import net.minecraft.client.Minecraft;

/** Client-side outbound mouth design network helper. */
public final class MouthClientNet {

    private MouthClientNet() {}

    /** Send the mouth design to the server; no-op when not connected to a server. */
    public static void sendUpdate(MouthDesign design) {
        if (Minecraft.m_91087_().m_91403_() == null) return;
        // Returns early while the channel has not been set up yet.
        if (TelvoVoNetwork.CHANNEL == null) return;
        try {
            // Every Throwable is swallowed, so the caller cannot tell whether the design reached
            // the server.
            TelvoVoNetwork.CHANNEL.sendToServer(new TelvoVoNetwork.MouthUpdateMsg(design));
        } catch (Throwable ignored) {
            // Best-effort send; failures are ignored.
        }
    }
}
