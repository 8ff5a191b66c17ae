package com.telvovo.network;

import com.telvovo.mouth.MouthDesign;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server to client: a peer's custom mouth design, re-broadcast to
 *  everyone but the author. */
public record MouthSyncPayload(UUID owner, MouthDesign design) implements class_8710 {

    public static final class_8710.class_9154<MouthSyncPayload> TYPE =
            new class_8710.class_9154(class_2960.method_60655("telvovo", "mouth_sync"));

    /**
     * Owner UUID, then the mouth codec's count and pixels. The decoded design is re-sanitized by
     * the MouthDesign constructor.
     */
    public static final class_9139<ByteBuf, MouthSyncPayload> STREAM_CODEC =
            class_9139.method_56435(
                    class_4844.field_48453, MouthSyncPayload::owner,
                    MouthDesign.STREAM_CODEC, MouthSyncPayload::design,
                    MouthSyncPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
