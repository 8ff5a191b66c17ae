package com.telvovo.network;

import com.telvovo.mouth.MouthDesign;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Client to server: my new mouth design. */
public record MouthUpdatePayload(MouthDesign design) implements class_8710 {

    public static final class_8710.class_9154<MouthUpdatePayload> TYPE =
            new class_8710.class_9154(class_2960.method_60655("telvovo", "mouth_update"));

    /**
     * Carries no owner. The server keys the design by the sending connection's player.
     */
    public static final class_9139<ByteBuf, MouthUpdatePayload> STREAM_CODEC =
            MouthDesign.STREAM_CODEC.method_56432(MouthUpdatePayload::new, MouthUpdatePayload::design);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
