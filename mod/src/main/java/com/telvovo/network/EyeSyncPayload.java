package com.telvovo.network;

import com.telvovo.TelvoVo;
import com.telvovo.client.render.layer.EyeCalibration;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: a peer's eye calibration, re-broadcast to
 *  everyone but the author (mirror of {@link MouthSyncPayload}). Serialized
 *  through the {@link EyeCalibration} STREAM_CODEC. */
public record EyeSyncPayload(UUID owner, EyeCalibration calibration)
        implements CustomPacketPayload {

    /**
     * The telvovo:eye_sync id must be registered identically on both sides.
     */
    public static final CustomPacketPayload.Type<EyeSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(TelvoVo.MODID, "eye_sync"));

    /**
     * Wire order is the owner UUID first, then the calibration. Encoder and decoder follow the
     * field order given here.
     */
    public static final StreamCodec<ByteBuf, EyeSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, EyeSyncPayload::owner,
                    EyeCalibration.STREAM_CODEC, EyeSyncPayload::calibration,
                    EyeSyncPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
