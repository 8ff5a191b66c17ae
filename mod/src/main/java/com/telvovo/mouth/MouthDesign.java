package com.telvovo.mouth;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import net.minecraft.network.codec.StreamCodec;

/**
 * A custom-drawn player mouth: up to {@value #MAX_PIXELS} packed pixels on a
 * {@value #GRID_W}x{@value #GRID_H} grid.
 *
 * <p>Packed encoding: {@code (cellByte << 24) | rgb & 0xFFFFFF}, cellByte =
 * {@code col << 4 | row}. Input is sanitized (out-of-grid cells and duplicate
 * cells dropped, capped at {@value #MAX_PIXELS}). Instances are immutable;
 * edits produce new arrays.
 */
public final class MouthDesign {
    /**
     * Cells are addressed by 4-bit nibbles, so both grid sizes must stay at 16 or below.
     */
    public static final int GRID_W = 8;
    public static final int GRID_H = 5;
    /** How many mouth pixels a custom mouth can hold. */
    public static final int MAX_PIXELS = 40;
    /** Vertical offset of the mouth grid on the face, in rows. */
    public static final int FACE_ROW_OFFSET = 3;

    public static final MouthDesign EMPTY = new MouthDesign(new int[0]);

    /** Wire codec: {@code byte count} then count×{@code int} packed pixels.
     *  Decoding clamps the count to {@link #MAX_PIXELS}; {@link #sanitize} then
     *  validates bounds and cell dedup. */
    public static final StreamCodec<ByteBuf, MouthDesign> STREAM_CODEC = StreamCodec.of(
            (buf, design) -> {
                // sanitize already caps the array at MAX_PIXELS; this keeps the count within what
                // the decoder accepts.
                int n = Math.min(MAX_PIXELS, design.packed.length);
                buf.writeByte(n);
                for (int i = 0; i < n; i++) buf.writeInt(design.packed[i]);
            },
            buf -> {
                // Masking reads the count byte as unsigned (0..255), so it cannot turn negative.
                int n = buf.readByte() & 0xFF;
                if (n > MAX_PIXELS) n = MAX_PIXELS;
                int[] p = new int[n];
                for (int i = 0; i < n; i++) p[i] = buf.readInt();
                return new MouthDesign(p);
            });

    private final int[] packed;

    public MouthDesign(int[] packed) {
        // Every instance passes through sanitize, including decoded and edited copies.
        this.packed = sanitize(packed);
    }

    /** The sanitizer for all input: drops out-of-grid cells, duplicate cells
     *  and anything past {@link #MAX_PIXELS}. */
    private static int[] sanitize(int[] raw) {
        if (raw == null || raw.length == 0) return new int[0];
        // Sized for the worst case; dropped entries are trimmed at the end.
        int[] out = new int[Math.min(MAX_PIXELS, raw.length)];
        int n = 0;
        for (int v : raw) {
            // For example, col 3, row 2 in red packs as 0x32FF0000: cellByte 0x32, col 3, row 2.
            int cellByte = (v >>> 24) & 0xFF;
            int col = (cellByte >>> 4) & 0xF;
            int row = cellByte & 0xF;
            // Nibbles are never negative, so only the upper bounds need checking.
            if (col >= GRID_W || row >= GRID_H) {
                continue; // out-of-grid packed: dropped
            }
            boolean dup = false;
            // The first occurrence of a cell wins; later duplicates are skipped. The quadratic
            // scan is bounded by 40 entries.
            for (int i = 0; i < n; i++) {
                if (((out[i] >>> 24) & 0xFF) == cellByte) {
                    dup = true;
                    break;
                }
            }
            if (dup) continue;
            out[n++] = v;
            if (n >= MAX_PIXELS) break;
        }
        // Returns the array without copying when nothing was dropped.
        return n == out.length ? out : Arrays.copyOf(out, n);
    }

    public boolean isEmpty() {
        return packed.length == 0;
    }

    public int count() {
        return packed.length;
    }

    public int colAt(int i) {
        // The high nibble of the top byte is the column.
        return (packed[i] >>> 28) & 0xF;
    }

    public int rowAt(int i) {
        return (packed[i] >>> 24) & 0xF;
    }

    public int argbAt(int i) {
        // The top byte holds the cell, so alpha is always forced to opaque.
        return 0xFF000000 | (packed[i] & 0xFFFFFF);
    }

    /** Defensive copy of the raw packed pixels. */
    public int[] packed() {
        return packed.clone();
    }

    /**
     * Returns 0 for an unset cell. Set cells always have alpha 0xFF, so 0 is unambiguous.
     */
    public int colorAt(int col, int row) {
        int cellByte = ((col & 0xF) << 4) | (row & 0xF);
        for (int v : packed) {
            if (((v >>> 24) & 0xFF) == cellByte) {
                return 0xFF000000 | (v & 0xFFFFFF);
            }
        }
        return 0;
    }

    /**
     * A copy with the cell (col,row) set to {@code argb} (alpha ignored,
     * opaque). At {@link #MAX_PIXELS} capacity, setting a
     * NEW cell is a no-op (returns {@code this}); repainting an existing
     * cell always succeeds. Out-of-grid cells always no-op.
     */
    public MouthDesign withCell(int col, int row, int argb) {
        // Explicit range check, because the & 0xF below would wrap -1 to 15.
        if (col < 0 || col >= GRID_W || row < 0 || row >= GRID_H) {
            return this;
        }
        int cellByte = ((col & 0xF) << 4) | (row & 0xF);
        // Alpha from argb is discarded because the top byte carries the cell.
        int packedValue = (cellByte << 24) | (argb & 0xFFFFFF);
        int[] next = packed.clone();
        for (int i = 0; i < next.length; i++) {
            if (((next[i] >>> 24) & 0xFF) == cellByte) {
                // A repaint keeps the entry's position, so order, and with it equalsDesign, is
                // unaffected by recolouring.
                next[i] = packedValue;
                return new MouthDesign(next);
            }
        }
        // The capacity check comes after the repaint scan so a full design can still be
        // recoloured.
        if (packed.length >= MAX_PIXELS) return this;
        int[] grown = Arrays.copyOf(packed, packed.length + 1);
        grown[packed.length] = packedValue;
        return new MouthDesign(grown);
    }

    /** A copy clearing the cell (col,row); {@code this} when the cell is
     *  not set. */
    public MouthDesign withoutCell(int col, int row) {
        int cellByte = ((col & 0xF) << 4) | (row & 0xF);
        int drop = -1;
        for (int i = 0; i < packed.length; i++) {
            if (((packed[i] >>> 24) & 0xFF) == cellByte) {
                drop = i;
                break;
            }
        }
        if (drop < 0) return this;
        // Keeps the remaining pixels in their original order.
        int[] next = new int[packed.length - 1];
        int j = 0;
        for (int i = 0; i < packed.length; i++) {
            if (i != drop) next[j++] = packed[i];
        }
        return new MouthDesign(next);
    }

    /** Equality of the packed pixel arrays, including their order. */
    public boolean equalsDesign(MouthDesign other) {
        // Order-sensitive: the same cells in a different order compare unequal.
        return other != null && Arrays.equals(packed, other.packed);
    }

}
