// Stand-in for Minecraft 1.21.1's ChatFormatting: the chat colours.
package net.minecraft;

public enum ChatFormatting {
    WHITE, GRAY, YELLOW, RED, GREEN
}
