/*
 * Registers one Forge SimpleChannel with four message types that sync mouth designs and eye
 * calibrations. A client sends its own design or calibration to the server. The server handler
 * stores it in ServerMouthDesigns or ServerEyeCalibrations under the sender's UUID and relays a
 * sync message carrying that UUID to players tracking the sender. Their clients apply it through
 * MouthDesignStore or EyeCalibration.register. register must run before any send, because CHANNEL
 * stays null until then.
 */
package com.telvovo.network;

import com.telvovo.client.mouth.MouthDesignStore;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.eye.ServerEyeCalibrations;
import com.telvovo.mouth.MouthDesign;
import com.telvovo.mouth.ServerMouthDesigns;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TelvoVoNetwork {
    private static final String PROTOCOL = "1";
    public static SimpleChannel CHANNEL;

    private TelvoVoNetwork() {}

    public static void register() {
        // Both sides accept any protocol version string, so a peer with a different PROTOCOL still
        // connects.
        CHANNEL = NetworkRegistry.ChannelBuilder.named(new ResourceLocation("telvovo", "main"))
                .networkProtocolVersion(() -> PROTOCOL)
                .clientAcceptedVersions(v -> true)
                .serverAcceptedVersions(v -> true)
                .simpleChannel();

        // Discriminators 0-3 identify the message types on the wire and must match on both sides.
        // The direction restrictions keep update messages client-to-server and sync messages
        // server-to-client.
        CHANNEL.registerMessage(0, MouthUpdateMsg.class,
                MouthUpdateMsg::encode, MouthUpdateMsg::decode, MouthUpdateMsg::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, MouthSyncMsg.class,
                MouthSyncMsg::encode, MouthSyncMsg::decode, MouthSyncMsg::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, EyeUpdateMsg.class,
                EyeUpdateMsg::encode, EyeUpdateMsg::decode, EyeUpdateMsg::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(3, EyeSyncMsg.class,
                EyeSyncMsg::encode, EyeSyncMsg::decode, EyeSyncMsg::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public record MouthUpdateMsg(MouthDesign design) {

        static void encode(MouthUpdateMsg m, FriendlyByteBuf buf) {
            m.design.write(buf);
        }

        static MouthUpdateMsg decode(FriendlyByteBuf buf) {
            return new MouthUpdateMsg(MouthDesign.read(buf));
        }

        /**
         * enqueueWork runs the body on the main game thread rather than the network thread. A null
         * sender, meaning no server player on the context, ends the work without effect. The
         * design has already passed through MouthDesign.read, so it is capped and sanitized.
         */
        static void handle(MouthUpdateMsg m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer sender = c.getSender();
                if (sender == null) return;
                ServerMouthDesigns.set(sender.m_20148_(), m.design);
                // TRACKING_ENTITY delivers the message to players tracking the sender, but not to
                // the sender.
                CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> sender),
                        new MouthSyncMsg(sender.m_20148_(), m.design));
            });
            // The packet is marked handled at once, separately from the queued work, which runs
            // later.
            c.setPacketHandled(true);
        }
    }

    public record MouthSyncMsg(UUID owner, MouthDesign design) {

        static void encode(MouthSyncMsg m, FriendlyByteBuf buf) {
            // The owner UUID is written before the design, and decode reads them back in that same
            // order.
            buf.m_130077_(m.owner);
            m.design.write(buf);
        }

        static MouthSyncMsg decode(FriendlyByteBuf buf) {
            return new MouthSyncMsg(buf.m_130259_(), MouthDesign.read(buf));
        }

        static void handle(MouthSyncMsg m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // Applied on the client's main thread through enqueueWork.
            c.enqueueWork(() -> MouthDesignStore.applyRemote(m.owner, m.design));
            c.setPacketHandled(true);
        }
    }

    public record EyeUpdateMsg(EyeCalibration calibration) {

        static void encode(EyeUpdateMsg m, FriendlyByteBuf buf) {
            m.calibration.write(buf);
        }

        static EyeUpdateMsg decode(FriendlyByteBuf buf) {
            return new EyeUpdateMsg(EyeCalibration.read(buf));
        }

        /**
         * Follows the same store-then-relay flow as MouthUpdateMsg.handle, using
         * ServerEyeCalibrations for storage.
         */
        static void handle(EyeUpdateMsg m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer sender = c.getSender();
                if (sender == null) return;
                ServerEyeCalibrations.set(sender.m_20148_(), m.calibration);
                CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> sender),
                        new EyeSyncMsg(sender.m_20148_(), m.calibration));
            });
            c.setPacketHandled(true);
        }
    }

    public record EyeSyncMsg(UUID owner, EyeCalibration calibration) {

        static void encode(EyeSyncMsg m, FriendlyByteBuf buf) {
            buf.m_130077_(m.owner);
            m.calibration.write(buf);
        }

        static EyeSyncMsg decode(FriendlyByteBuf buf) {
            return new EyeSyncMsg(buf.m_130259_(), EyeCalibration.read(buf));
        }

        static void handle(EyeSyncMsg m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> EyeCalibration.register(m.owner, m.calibration));
            c.setPacketHandled(true);
        }
    }
}
