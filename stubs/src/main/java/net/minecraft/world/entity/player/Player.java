// Stand-in for Minecraft 1.21.1's Player: a living entity with a game profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;

    protected Player(GameProfile gameProfile) {
        super(gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    /** Shown to this player; a player with no screen of its own drops it. */
    public void displayClientMessage(Component message, boolean actionBar) {}
}
