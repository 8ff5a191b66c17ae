// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl: the server's end of one player's
// connection. Payloads pass through their stream codecs both ways; what is sent to the player is
// kept, and handed to the local client's handlers when this is the local player.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<CustomPacketPayload> sent = new CopyOnWriteArrayList<>();
    private Consumer<CustomPacketPayload> client = payload -> {};

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Where the player's client takes what the server sends (the local client's handlers). */
    public void setClient(Consumer<CustomPacketPayload> client) {
        this.client = client;
    }

    public void send(CustomPacketPayload payload) {
        CustomPacketPayload received = NetworkRegistry.transfer(payload, false);
        sent.add(received);
        client.accept(received);
    }

    /** A payload from this player's client. */
    public void handleCustomPayload(CustomPacketPayload payload) {
        NetworkRegistry.handle(NetworkRegistry.transfer(payload, true), player);
    }

    /** Everything sent to this player so far, as its client decoded it. */
    public List<CustomPacketPayload> sent() {
        return sent;
    }
}
