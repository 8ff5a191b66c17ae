package com.telvovo.network;

import com.telvovo.client.render.layer.EyeCalibration;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Client to server: my new eye calibration (see {@link TelvoVoNetwork}),
 *  serialized by {@link EyeCalibration}'s STREAM_CODEC. */
public record EyeUpdatePayload(EyeCalibration calibration) implements class_8710 {

    public static final class_8710.class_9154<EyeUpdatePayload> TYPE =
            new class_8710.class_9154(class_2960.method_60655("telvovo", "eye_update"));

    /**
     * Only the calibration goes on the wire. The server takes the owner from the receiving
     * connection's player.
     */
    public static final class_9139<ByteBuf, EyeUpdatePayload> STREAM_CODEC =
            EyeCalibration.STREAM_CODEC.method_56432(EyeUpdatePayload::new, EyeUpdatePayload::calibration);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
