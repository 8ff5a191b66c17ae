// Stand-in for Minecraft 1.21.1's LocalPlayer: the client's own player; its messages go to chat.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {

    public LocalPlayer(GameProfile profile) {
        super(profile);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (!actionBar) Minecraft.getInstance().gui.getChat().addMessage(message);
    }
}
