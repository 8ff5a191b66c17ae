// Stand-in for Minecraft 1.21.1's Lighting: the stand-in renderer has no lights to set up.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {}

    public static void setupForEntityInInventory() {}

    public static void setupFor3DItems() {}
}
