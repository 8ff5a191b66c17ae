// Stand-in for NeoForge 21.1's NetworkRegistry: the registered payloads. A payload crosses the
// stand-in connection as bytes: encoded with its codec, then decoded on the other side.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Entry<?>> ENTRIES = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    private record Entry<T extends CustomPacketPayload>(boolean toServer, StreamCodec<? super ByteBuf, T> codec,
                                                        IPayloadHandler<T> handler) {
        CustomPacketPayload transfer(CustomPacketPayload payload) {
            ByteBuf buf = Unpooled.buffer();
            try {
                codec.encode(buf, cast(payload));
                T decoded = codec.decode(buf);
                if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left unread");
                return decoded;
            } finally {
                buf.release();
            }
        }

        void handle(CustomPacketPayload payload, Player player) {
            handler.handle(cast(payload), () -> player);
        }

        @SuppressWarnings("unchecked")
        private T cast(CustomPacketPayload payload) {
            return (T) payload;
        }
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, boolean toServer,
                                                         StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (ENTRIES.putIfAbsent(type.id(), new Entry<>(toServer, codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    public static boolean isRegistered(CustomPacketPayload.Type<?> type, boolean toServer) {
        Entry<?> entry = ENTRIES.get(type.id());
        return entry != null && entry.toServer() == toServer;
    }

    /** Encodes and decodes the payload, as the wire would; it must be registered that way. */
    public static CustomPacketPayload transfer(CustomPacketPayload payload, boolean toServer) {
        if (!isRegistered(payload.type(), toServer)) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered "
                    + (toServer ? "to the server" : "to the client"));
        }
        return ENTRIES.get(payload.type().id()).transfer(payload);
    }

    /** Runs the payload's handler on the receiving side, with the player it concerns. */
    public static void handle(CustomPacketPayload payload, Player player) {
        // The handler runs at once on the caller's thread, inside the send call. The only context
        // it gets is the player. In NeoForge, a payload travels through the connection and its
        // handler runs later, on the receiving side.
        ENTRIES.get(payload.type().id()).handle(payload, player);
    }
}
