// Stand-in for Minecraft 1.21.1's ClientPacketListener (with NeoForge's channel check): the
// client's end of the connection to the integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener {
    private final ServerPlayer serverSide;

    public ClientPacketListener(ServerPlayer serverSide) {
        this.serverSide = serverSide;
    }

    /** Whether the server takes this payload from clients (it registered it playToServer). */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.isRegistered(type, true);
    }

    public void send(CustomPacketPayload payload) {
        serverSide.connection.handleCustomPayload(payload);
    }
}
