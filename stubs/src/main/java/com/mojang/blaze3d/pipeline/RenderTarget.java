// Stand-in for Minecraft 1.21.1's RenderTarget. There is no GL context here, so binding it for a
// read fails, as a GL read would without a window (LWJGL itself would abort the JVM instead).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void bindRead() {
        throw new IllegalStateException("No GL context to read the framebuffer from");
    }

    public void unbindRead() {}
}
