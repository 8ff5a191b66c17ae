package com.telvovo.client.net;

import com.telvovo.mouth.MouthDesign;
import com.telvovo.network.MouthUpdatePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** C2S sender for a locally edited {@link com.telvovo.mouth.MouthDesign}. */
public final class MouthClientNet {
    private MouthClientNet() {}

    /**
     * Silently skipped when the server has not registered the payload or sending throws.
     */
    public static void sendUpdate(MouthDesign design) {
        try {
            if (ClientPlayNetworking.canSend(MouthUpdatePayload.TYPE)) {
                ClientPlayNetworking.send(new MouthUpdatePayload(design));
            }
        } catch (Throwable ignored) {
        }
    }
}
