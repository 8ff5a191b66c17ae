// Stand-in for Minecraft 1.21.1's RenderTarget. There is no GL context here, so binding does
// nothing and any GL read on it fails, as it would without a window.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void bindRead() {}

    public void unbindRead() {}
}
