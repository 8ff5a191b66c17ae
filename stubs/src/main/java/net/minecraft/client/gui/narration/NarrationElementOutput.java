// Stand-in for Minecraft 1.21.1's NarrationElementOutput: there is no narrator in the stand-in.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {}
