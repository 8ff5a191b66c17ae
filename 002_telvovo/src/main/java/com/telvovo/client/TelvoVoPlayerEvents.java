/*
 * Client game-bus handlers tie the local player's appearance data to each session. On login the
 * saved eye calibration and mouth design are registered under the local player's UUID and sent to
 * the server. On logout the voice, mouth, skin and eye caches are emptied. Every client tick
 * rebuilds the skin-to-UUID lookup. When the title or pause screen is built, buttons are added
 * that open the eye calibration screen and, if a voice provider exists, the mouth editor.
 */
package com.telvovo.client;

import com.telvovo.TelvoVo;
import com.telvovo.client.gui.AnimatedEyeButton;
import com.telvovo.client.gui.EyeCalibrationScreen;
import com.telvovo.client.gui.MouthEditorButton;
import com.telvovo.client.gui.MouthEditorScreen;
import com.telvovo.client.mouth.MouthDesignStorage;
import com.telvovo.client.mouth.MouthDesignStore;
import com.telvovo.client.net.EyeClientNet;
import com.telvovo.client.net.MouthClientNet;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.render.layer.EyeCalibrationStorage;
import com.telvovo.client.voice.SpeakingTracker;
import com.telvovo.client.voice.VoiceIntegration;
import com.telvovo.mouth.MouthDesign;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = TelvoVo.MODID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class TelvoVoPlayerEvents {

    private TelvoVoPlayerEvents() {}

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        LocalPlayer player = event.getPlayer();
        UUID selfId = player.getUUID();
        EyeCalibration saved = EyeCalibrationStorage.load();
        EyeCalibration.register(selfId, saved);
        // The eye calibration is sent on every login, while the mouth design below is sent only
        // when it has content.
        EyeClientNet.sendUpdate(saved);
        // Gives the voice integration the local UUID so it can recognise this player's own speech;
        // logout resets it to null.
        VoiceIntegration.setLocalPlayerId(selfId);

        MouthDesign savedMouth = MouthDesignStorage.load();
        // The design is stored locally even when empty, so the local player always has an entry
        // for this session.
        MouthDesignStore.applyRemote(selfId, savedMouth);
        if (!savedMouth.isEmpty()) {
            MouthClientNet.sendUpdate(savedMouth);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing the local id first means voice events arriving during teardown are not
        // attributed to a player who has left.
        VoiceIntegration.setLocalPlayerId(null);
        SpeakingTracker.clear();
        MouthDesignStore.clear();
        SkinResolver.clear();
        EyeCalibration.clear();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The lookup is rebuilt after every tick, so it follows players entering or leaving the
        // level and skin changes without separate events.
        SkinResolver.refresh();
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (screen instanceof TitleScreen) {
            // Places the buttons right of the centre column; with a 240-high title screen, y is 60
            // + 32 = 92 and the mouth button sits 24 pixels lower at 116.
            int x = screen.width / 2 + 104;
            int y = screen.height / 4 + 32;
            AnimatedEyeButton btn = new AnimatedEyeButton(x, y, 24, 20, () ->
                Minecraft.getInstance().setScreen(new EyeCalibrationScreen(screen))
            );
            event.addListener(btn);
            // Without a voice provider the mouth editor would have no speech to drive it, so its
            // button is left out.
            if (VoiceIntegration.hasProvider()) {
                MouthEditorButton mouthBtn = new MouthEditorButton(x, y + 24, 24, 20, () ->
                    Minecraft.getInstance().setScreen(new MouthEditorScreen(screen))
                );
                event.addListener(mouthBtn);
            }
        } else if (screen instanceof PauseScreen) {
            int x = screen.width / 2 + 104;
            // The pause screen uses a smaller vertical offset than the title screen (+8 instead of
            // +32) but the same horizontal position.
            int y = screen.height / 4 + 8;
            AnimatedEyeButton btn = new AnimatedEyeButton(x, y, 24, 20, () ->
                Minecraft.getInstance().setScreen(new EyeCalibrationScreen(screen))
            );
            event.addListener(btn);
            if (VoiceIntegration.hasProvider()) {
                MouthEditorButton mouthBtn = new MouthEditorButton(x, y + 24, 24, 20, () ->
                    Minecraft.getInstance().setScreen(new MouthEditorScreen(screen))
                );
                event.addListener(mouthBtn);
            }
        }
    }
}
