package com.telvovo.example;

import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.mouth.MouthDesign;
import com.telvovo.network.EyeUpdatePayload;
import com.telvovo.network.MouthUpdatePayload;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import standin.StandIn;

/**
 * Plays the game's part once: starts the stand-in game with the built mod jar and the other mods
 * named on the command line, saves the title screen, joins with one simulated other player, ticks,
 * renders one frame of both players, prints what it saw, and quits.
 */
public final class ExampleRun {

    private ExampleRun() {}

    public static void main(String[] args) throws Exception {
        Path jar = Path.of(System.getProperty("telvovo.jar"));
        Path gameDir = Path.of(System.getProperty("telvovo.gameDir", "run"));
        List<String> otherMods = List.of(args);
        StandIn game = StandIn.launch(jar, ExampleRun.class.getClassLoader(), gameDir, otherMods);
        Minecraft mc = game.client();
        System.out.println("Loaded " + jar.getFileName() + " with other mods " + otherMods
                + "; telvovo container: " + (game.mod("telvovo") != null));
        mc.getEntityRenderDispatcher().getSkinMap().forEach((model, renderer) ->
                System.out.println("  " + model + " player renderer layers: " + ((LivingEntityRenderer<?, ?>) renderer)
                        .getLayers().stream().map(l -> l.getClass().getSimpleName()).toList()));

        System.out.println("Title screen widgets:");
        for (GuiEventListener child : mc.screen.children()) {
            AbstractWidget w = (AbstractWidget) child;
            System.out.printf("  %-18s at (%d, %d) %dx%d \"%s\"%n", w.getClass().getSimpleName(),
                    w.getX(), w.getY(), w.getWidth(), w.getHeight(), w.getMessage().getString());
        }
        Path png = gameDir.resolve("title.png");
        game.screenshot(png);
        System.out.println("Saved " + png.toAbsolutePath().normalize());

        game.joinWorld();
        ServerPlayer alex = game.addPlayer("Alex");
        // Alex's client sends its own calibration and mouth, as the mod does on its login.
        EyeCalibration alexEyes = EyeCalibration.DEFAULT.withColors(0xFF4BC4FF, 0xFF8B5A2B, 0xFFE0AC80);
        MouthDesign alexMouth = MouthDesign.EMPTY.withCell(3, 1, 0xFFFF4B4B).withCell(4, 1, 0xFFFF4B4B);
        alex.connection.handleCustomPayload(new EyeUpdatePayload(alexEyes));
        alex.connection.handleCustomPayload(new MouthUpdatePayload(alexMouth));
        if (game.voicechat() != null) {
            game.voicechat().receiveEntitySound(alex.getUUID(), tone(8000));
        }
        game.tick();

        for (AbstractClientPlayer player : mc.level.players()) {
            List<MultiBufferSource.Quad> quads = game.render(player);
            List<MultiBufferSource.Quad> face = quads.stream()
                    .filter(q -> q.type().texture().getNamespace().equals("telvovo")).toList();
            System.out.println(player.getGameProfile().getName() + ": " + quads.size() + " quads, "
                    + face.size() + " from the eye layer:");
            // Each part is one cuboid, six faces in a row; the front face (the fifth) says where.
            for (int i = 0; i + 6 <= face.size(); i += 6) {
                MultiBufferSource.Quad front = face.get(i + 4);
                System.out.printf(Locale.ROOT, "  cuboid #%08X x %.3f..%.3f y %.3f..%.3f%n", front.color(),
                        front.minX(), front.maxX(), front.minY(), front.maxY());
            }
        }

        System.out.println("Chat:");
        for (Component line : mc.gui.getChat().getMessages()) {
            System.out.println("  " + line.getString());
        }
        System.out.println("Sent to Alex's client:");
        for (CustomPacketPayload payload : alex.connection.sent()) {
            System.out.println("  " + payload.type().id() + " " + payload);
        }
        game.leaveWorld();
        System.out.println("Left the world; back on " + mc.screen.getClass().getSimpleName());
    }

    /** Loud 16-bit PCM: a 440 Hz tone at the given amplitude, 20 ms at 48 kHz. */
    private static short[] tone(int amplitude) {
        short[] pcm = new short[960];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        }
        return pcm;
    }
}
