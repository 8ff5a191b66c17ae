// Stand-in for Minecraft 1.21.1's ChatFormatting: the chat colours, with their RGB.
package net.minecraft;

public enum ChatFormatting {
    WHITE(0xFFFFFF), GRAY(0xAAAAAA), YELLOW(0xFFFF55), RED(0xFF5555), GREEN(0x55FF55);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
