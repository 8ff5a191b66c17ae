/*
 * Carries a client's new eye calibration to the server. It has no owner field: the server handler
 * takes the sending player's UUID, stores the calibration and relays it to everyone else as an
 * EyeSyncPayload.
 */
package com.telvovo.network;

import com.telvovo.TelvoVo;
import com.telvovo.client.render.layer.EyeCalibration;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: my new eye calibration (see {@link TelvoVoNetwork}),
 *  serialized by {@link EyeCalibration}'s STREAM_CODEC. */
public record EyeUpdatePayload(EyeCalibration calibration) implements CustomPacketPayload {

    /**
     * TelvoVoNetwork registers this id with playToServer, so it is accepted only in the
     * client-to-server direction.
     */
    public static final CustomPacketPayload.Type<EyeUpdatePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(TelvoVo.MODID, "eye_update"));

    /**
     * The wire form is the bare calibration. Decoding wraps it in a new record, and encoding
     * unwraps it.
     */
    public static final StreamCodec<ByteBuf, EyeUpdatePayload> STREAM_CODEC =
            EyeCalibration.STREAM_CODEC.map(EyeUpdatePayload::new, EyeUpdatePayload::calibration);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
