/*
 * Holds an immutable mouth pixel pattern on an 8x5 grid, stored as packed ints whose top byte
 * names the cell and whose low 24 bits hold the RGB colour. Every construction runs sanitize, so
 * read, withCell and withoutCell all yield in-grid, unique cells with at most MAX_PIXELS entries.
 * Edits return new instances and leave this one unchanged.
 */
package com.telvovo.mouth;

import java.util.Arrays;

import net.minecraft.network.FriendlyByteBuf;

public final class MouthDesign {
    public static final int GRID_W = 8;
    public static final int GRID_H = 5;
    /**
     * Equals GRID_W * GRID_H, so a design that reaches this cap has every cell filled.
     */
    public static final int MAX_PIXELS = 40;
    public static final int FACE_ROW_OFFSET = 3;

    public static final MouthDesign EMPTY = new MouthDesign(new int[0]);

    /**
     * In each entry, bits 28-31 are the column, bits 24-27 the row and bits 0-23 the RGB colour;
     * 0x23FF0000 is column 2, row 3, red.
     */
    private final int[] packed;

    public void write(FriendlyByteBuf buf) {
        int n = Math.min(MAX_PIXELS, packed.length);
        buf.writeByte(n);
        for (int i = 0; i < n; i++) buf.writeInt(packed[i]);
    }

    public static MouthDesign read(FriendlyByteBuf buf) {
        // Masking with 0xFF turns the signed byte into 0..255 before it is capped at MAX_PIXELS.
        int n = buf.readByte() & 0xFF;
        if (n > MAX_PIXELS) n = MAX_PIXELS;
        int[] packed = new int[n];
        for (int i = 0; i < n; i++) packed[i] = buf.readInt();
        return new MouthDesign(packed);
    }

    public MouthDesign(int[] source) {
        this.packed = sanitize(source);
    }

    private static int[] sanitize(int[] source) {
        if (source == null || source.length == 0) return new int[0];
        int[] result = new int[Math.min(MAX_PIXELS, source.length)];
        int size = 0;
        for (int value : source) {
            // An entry whose column is 8 or more, or whose row is 5 or more, is dropped. A later
            // entry for a cell already kept is skipped, so the first one wins.
            int cellByte = (value >>> 24) & 0xFF;
            int col = (cellByte >>> 4) & 0xF;
            int row = cellByte & 0xF;
            if (col >= GRID_W || row >= GRID_H) continue;
            boolean duplicate = false;
            for (int i = 0; i < size; i++) {
                if (((result[i] >>> 24) & 0xFF) == cellByte) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) continue;
            result[size++] = value;
            if (size >= MAX_PIXELS) break;
        }
        return size == result.length ? result : java.util.Arrays.copyOf(result, size);
    }

    public boolean isEmpty() {
        return packed.length == 0;
    }

    public int count() {
        return packed.length;
    }

    public int colAt(int index) {
        return (packed[index] >>> 28) & 0xF;
    }

    public int rowAt(int index) {
        return (packed[index] >>> 24) & 0xF;
    }

    public int argbAt(int index) {
        // Alpha is forced to opaque because packing keeps only RGB.
        return 0xFF000000 | (packed[index] & 0xFFFFFF);
    }

    public int[] packed() {
        return packed.clone();
    }

    /**
     * Returns opaque ARGB for an occupied cell and 0 for an empty one, so zero marks a missing
     * pixel.
     */
    public int colorAt(int col, int row) {
        int cellByte = ((col & 0xF) << 4) | (row & 0xF);
        for (int value : packed) {
            if (((value >>> 24) & 0xFF) == cellByte) {
                return 0xFF000000 | (value & 0xFFFFFF);
            }
        }
        return 0;
    }

    public MouthDesign withCell(int col, int row, int argb) {
        // Out-of-grid coordinates leave the design unchanged. An occupied cell gets its colour
        // replaced in place; otherwise the pixel is appended, unless the design already holds
        // MAX_PIXELS.
        if (col < 0 || col >= GRID_W || row < 0 || row >= GRID_H) return this;
        int cellByte = ((col & 0xF) << 4) | (row & 0xF);
        int packedValue = (cellByte << 24) | (argb & 0xFFFFFF);
        int[] next = packed.clone();
        for (int i = 0; i < next.length; i++) {
            if (((next[i] >>> 24) & 0xFF) == cellByte) {
                next[i] = packedValue;
                return new MouthDesign(next);
            }
        }
        if (packed.length >= MAX_PIXELS) return this;
        int[] grown = java.util.Arrays.copyOf(packed, packed.length + 1);
        grown[packed.length] = packedValue;
        return new MouthDesign(grown);
    }

    public MouthDesign withoutCell(int col, int row) {
        // The coordinates are masked rather than range-checked, and a cell that is not present
        // returns this unchanged.
        int cellByte = ((col & 0xF) << 4) | (row & 0xF);
        int idx = -1;
        for (int i = 0; i < packed.length; i++) {
            if (((packed[i] >>> 24) & 0xFF) == cellByte) {
                idx = i;
                break;
            }
        }
        if (idx < 0) return this;
        int[] next = new int[packed.length - 1];
        int j = 0;
        for (int i = 0; i < packed.length; i++) {
            if (i != idx) next[j++] = packed[i];
        }
        return new MouthDesign(next);
    }

    public boolean equalsDesign(MouthDesign other) {
        return other != null && java.util.Arrays.equals(packed, other.packed);
    }
}
