/*
 * Encodes each eye and mouth payload with its STREAM_CODEC into a fresh buffer, then checks that
 * the sync's bytes are the owner UUID's two longs followed by exactly the update's bytes. Both
 * payloads are decoded back and compared field by field or as packed ints. Every byte must be
 * consumed, so a field written but not read, or read but not written, fails the test.
 */
package com.telvovo.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.mouth.MouthDesign;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

/** Each payload survives its STREAM_CODEC; a sync is the owner followed by the update's body. */
class PayloadCodecTest {

    /**
     * A fixed owner whose two halves differ, so the byte checks are repeatable and a swapped half
     * shows.
     */
    private static final UUID OWNER = UUID.fromString("01234567-89ab-cdef-0123-456789abcdef");
    // Every field differs, so a swapped pair on the wire shows.
    private static final EyeCalibration EYES = new EyeCalibration(1.5f, -2.5f, -1.25f, -3.5f, 0.25f, 0.75f,
            0xFF112233, 0xFF445566, 0xFF778899, 1.75f, -2.25f, 0xFFAABBCC, 1.125f, 0.625f);
    /**
     * Two corner cells and an inner cell, so positions at both ends of the grid go over the wire.
     */
    private static final MouthDesign MOUTH = MouthDesign.EMPTY.withCell(0, 0, 0xFF102030)
            .withCell(7, 4, 0xFF405060).withCell(3, 2, 0xFF708090);

    @Test
    void eyePayloadsRoundTrip() {
        // The update and the sync are encoded into separate buffers, so the sync's body can be
        // compared with the update's bytes.
        ByteBuf update = encode(EyeUpdatePayload.STREAM_CODEC, new EyeUpdatePayload(EYES));
        ByteBuf sync = encode(EyeSyncPayload.STREAM_CODEC, new EyeSyncPayload(OWNER, EYES));
        assertOwnerThenBody(sync, update);

        // fields compares boxed values in constructor order, so a pair of fields swapped by the
        // codec fails.
        assertEquals(fields(EYES), fields(EyeUpdatePayload.STREAM_CODEC.decode(update).calibration()));
        EyeSyncPayload back = EyeSyncPayload.STREAM_CODEC.decode(sync);
        assertEquals(OWNER, back.owner());
        assertEquals(fields(EYES), fields(back.calibration()));
        // Nothing left readable means each decoder consumed exactly what its encoder wrote.
        assertFalse(update.isReadable() || sync.isReadable());
    }

    @Test
    void mouthPayloadsRoundTrip() {
        ByteBuf update = encode(MouthUpdatePayload.STREAM_CODEC, new MouthUpdatePayload(MOUTH));
        ByteBuf sync = encode(MouthSyncPayload.STREAM_CODEC, new MouthSyncPayload(OWNER, MOUTH));
        assertOwnerThenBody(sync, update);

        // packed exposes the stored ints; assertArrayEquals compares them in order.
        assertArrayEquals(MOUTH.packed(), MouthUpdatePayload.STREAM_CODEC.decode(update).design().packed());
        MouthSyncPayload back = MouthSyncPayload.STREAM_CODEC.decode(sync);
        assertEquals(OWNER, back.owner());
        assertArrayEquals(MOUTH.packed(), back.design().packed());
        assertFalse(update.isReadable() || sync.isReadable());
    }

    private static <T> ByteBuf encode(StreamCodec<ByteBuf, T> codec, T payload) {
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        return buf;
    }

    private static void assertOwnerThenBody(ByteBuf sync, ByteBuf update) {
        // Absolute getLong calls leave the reader index at 0, so the later decode still reads from
        // the start; the UUID is expected most significant half first.
        assertEquals(OWNER.getMostSignificantBits(), sync.getLong(0));
        assertEquals(OWNER.getLeastSignificantBits(), sync.getLong(8));
        // ByteBuf equality compares readable bytes, so everything after the 16-byte owner must
        // match the update byte for byte.
        assertEquals(update, sync.slice(16, sync.readableBytes() - 16));
    }

    /**
     * Listed in the EyeCalibration constructor's argument order.
     */
    private static List<Object> fields(EyeCalibration c) {
        return List.of(c.leftEyeX, c.leftEyeY, c.rightEyeX, c.rightEyeY, c.wanderRangeX, c.wanderRangeY,
                c.baseColor, c.pupilColor, c.skinPatchColor, c.eyeHeight, c.mouthY, c.mouthColor,
                c.mouthScale, c.animationSpeed);
    }
}
