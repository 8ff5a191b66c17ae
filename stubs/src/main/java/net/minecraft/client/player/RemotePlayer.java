// Stand-in for Minecraft 1.21.1's RemotePlayer: another player in the client's level.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

public class RemotePlayer extends AbstractClientPlayer {

    public RemotePlayer(GameProfile profile) {
        super(profile);
    }
}
