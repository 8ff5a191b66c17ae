/*
 * Checks MouthDesign's 8 by 5 grid. Building from packed ints drops off-grid and repeated cells,
 * keeping the first, and caps the count at MAX_PIXELS. withCell recolours in place, forces opaque
 * alpha and returns the same design for off-grid or no-op edits. STREAM_CODEC round-trips designs
 * and clips a wire count above 40. Designs are compared with equalsDesign and count, and only
 * test-built designs are used.
 */
package com.telvovo.mouth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

class MouthDesignTest {

    private static final int RED = 0xFFFF4B4B;
    private static final int BLUE = 0xFF4BC4FF;

    /** A packed pixel as the design keeps it: column and row nibbles in the top byte. */
    private static int pixel(int col, int row, int rgb) {
        // For example, pixel(7, 4, BLUE) is 0x744BC4FF: the colour's own alpha byte is replaced by
        // the cell position. A column of 8 sets the sign bit.
        return (col << 28) | (row << 24) | (rgb & 0xFFFFFF);
    }

    @Test
    void dropsOutOfGridAndRepeatedCellsKeepingTheFirstAndHoldsAtMostForty() {
        MouthDesign design = new MouthDesign(new int[] {
                pixel(8, 0, RED), pixel(0, 5, RED), pixel(1, 1, RED), pixel(1, 1, BLUE), pixel(7, 4, BLUE)});
        assertEquals(2, design.count());
        assertEquals(RED, design.colorAt(1, 1));
        assertEquals(BLUE, design.colorAt(7, 4));
        // An unset cell reads 0.
        assertEquals(0, design.colorAt(8, 0));

        int[] many = new int[45];
        // The first 40 entries fill all 40 cells once; entries 40 to 44 wrap back to row 0, so the
        // count is 40 whether the cap or the repeat rule drops them.
        for (int i = 0; i < many.length; i++) many[i] = pixel(i % 8, i / 8 % 5, i);
        assertEquals(MouthDesign.MAX_PIXELS, new MouthDesign(many).count());
    }

    @Test
    void withCellRecoloursInPlaceAddsOpaqueAndIgnoresCellsOffTheGrid() {
        MouthDesign design = MouthDesign.EMPTY.withCell(0, 0, RED).withCell(1, 0, RED).withCell(0, 0, BLUE);
        assertTrue(design.equalsDesign(MouthDesign.EMPTY.withCell(0, 0, BLUE).withCell(1, 0, RED)));
        // An input alpha of 00 is stored as FF.
        assertEquals(0xFF123456, MouthDesign.EMPTY.withCell(2, 2, 0x00123456).colorAt(2, 2));
        // Off-grid edits and removing an unset cell return the same instance, not a copy.
        assertSame(design, design.withCell(-1, 0, RED));
        assertSame(design, design.withCell(8, 0, RED));
        assertSame(design, design.withCell(0, 5, RED));
        assertSame(design, design.withoutCell(5, 0));
        assertTrue(design.withoutCell(0, 0).equalsDesign(MouthDesign.EMPTY.withCell(1, 0, RED)));
    }

    @Test
    void survivesItsCodecAndReadsAtMostFortyPixels() {
        MouthDesign design = MouthDesign.EMPTY.withCell(3, 1, RED).withCell(4, 1, BLUE).withCell(7, 4, RED);
        ByteBuf buf = Unpooled.buffer();
        MouthDesign.STREAM_CODEC.encode(buf, design);
        assertTrue(design.equalsDesign(MouthDesign.STREAM_CODEC.decode(buf)));
        // The second encode goes into the same buffer, after the first design has been read out of
        // it.
        MouthDesign.STREAM_CODEC.encode(buf, MouthDesign.EMPTY);
        assertTrue(MouthDesign.STREAM_CODEC.decode(buf).isEmpty());

        // A count above 40 on the wire is read as 40.
        buf.writeByte(45);
        // This writes a count byte of 45 and then 45 ints; decoding takes 40 and leaves 5 ints, 20
        // bytes, unread.
        for (int i = 0; i < 45; i++) buf.writeInt(pixel(i % 8, i / 8 % 5, i));
        assertEquals(40, MouthDesign.STREAM_CODEC.decode(buf).count());
        assertEquals(5 * 4, buf.readableBytes());
    }
}
