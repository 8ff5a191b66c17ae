// Stand-in for Minecraft 1.21.1's SkinManager. No skin server is reached: every profile gets a
// texture named after its UUID, and the arm model follows the UUID as the default skins do.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {

    public PlayerSkin getInsecureSkin(GameProfile profile) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("minecraft", "skins/" + profile.getId());
        return new PlayerSkin(texture, (profile.getId().hashCode() & 1) == 0 ? PlayerSkin.Model.WIDE : PlayerSkin.Model.SLIM);
    }
}
