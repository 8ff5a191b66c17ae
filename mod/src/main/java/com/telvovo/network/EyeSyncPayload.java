package com.telvovo.network;

import com.telvovo.client.render.layer.EyeCalibration;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server to client: a peer's eye calibration, re-broadcast to
 *  everyone but the author (mirror of {@link MouthSyncPayload}). Serialized
 *  through the {@link EyeCalibration} STREAM_CODEC. */
public record EyeSyncPayload(UUID owner, EyeCalibration calibration)
        implements class_8710 {

    /**
     * The telvovo:eye_sync id must be registered identically on both sides.
     */
    public static final class_8710.class_9154<EyeSyncPayload> TYPE =
            new class_8710.class_9154(class_2960.method_60655("telvovo", "eye_sync"));

    /**
     * Wire order is the owner UUID first, then the calibration. Encoder and decoder follow the
     * field order given here.
     */
    public static final class_9139<ByteBuf, EyeSyncPayload> STREAM_CODEC =
            class_9139.method_56435(
                    class_4844.field_48453, EyeSyncPayload::owner,
                    EyeCalibration.STREAM_CODEC, EyeSyncPayload::calibration,
                    EyeSyncPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
