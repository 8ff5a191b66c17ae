/*
 * Carries one peer's mouth design from server to clients, tagged with the owner's UUID so that the
 * client handler can pass both to MouthDesignStore.applyRemote. The UUID is written first, then
 * the design's count byte and packed ints. Decoding rebuilds the design through MouthDesign's
 * constructor, so received pixels are sanitized again on the client.
 */
package com.telvovo.network;

import com.telvovo.TelvoVo;
import com.telvovo.mouth.MouthDesign;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: a peer's custom mouth design, re-broadcast to
 *  everyone but the author. */
public record MouthSyncPayload(UUID owner, MouthDesign design) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MouthSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(TelvoVo.MODID, "mouth_sync"));

    /**
     * The field order here fixes the byte order: the owner is read before the design.
     */
    public static final StreamCodec<ByteBuf, MouthSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, MouthSyncPayload::owner,
                    MouthDesign.STREAM_CODEC, MouthSyncPayload::design,
                    MouthSyncPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
