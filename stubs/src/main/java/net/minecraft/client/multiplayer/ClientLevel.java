// Stand-in for Minecraft 1.21.1's ClientLevel: the players the client can see.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.player.AbstractClientPlayer;

public class ClientLevel {
    private final List<AbstractClientPlayer> players = new CopyOnWriteArrayList<>();

    public List<AbstractClientPlayer> players() {
        return players;
    }
}
