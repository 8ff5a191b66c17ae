/*
 * Carries the sender's own mouth design to the server. The server handler takes the owner from the
 * sending player, stores the design and relays it to every other player as a MouthSyncPayload.
 */
package com.telvovo.network;

import com.telvovo.TelvoVo;
import com.telvovo.mouth.MouthDesign;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: my new mouth design. */
public record MouthUpdatePayload(MouthDesign design) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MouthUpdatePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(TelvoVo.MODID, "mouth_update"));

    /**
     * Decoding goes through MouthDesign's codec, which reads at most 40 pixels and sanitizes them.
     */
    public static final StreamCodec<ByteBuf, MouthUpdatePayload> STREAM_CODEC =
            MouthDesign.STREAM_CODEC.map(MouthUpdatePayload::new, MouthUpdatePayload::design);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
