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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side glue that isn't tied to a specific network direction. */
@Mod.EventBusSubscriber(modid = TelvoVo.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TelvoVoPlayerEvents {

    private TelvoVoPlayerEvents() {}

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // The local player's own id.
        UUID id = event.getPlayer().m_20148_();

        // Seed the calibration store so the local preview is immediate, then
        // push it to the server.
        EyeCalibration saved = EyeCalibrationStorage.load();
        // Registered locally first, so the preview does not wait on the server.
        EyeCalibration.register(id, saved);
        EyeClientNet.sendUpdate(saved);

        // Tell the voice integration who "we" are so local speaking is
        // attributed correctly.
        VoiceIntegration.setLocalPlayerId(id);

        // Apply and push the saved mouth design.
        MouthDesign mouth = MouthDesignStorage.load();
        // Applied locally even when empty; only a non-empty design goes to the server.
        MouthDesignStore.applyRemote(id, mouth);
        if (!mouth.isEmpty()) {
            MouthClientNet.sendUpdate(mouth);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Forget transient multiplayer state so it doesn't leak across sessions.
        VoiceIntegration.setLocalPlayerId(null);
        // Clears every store the login handler fills, so the next login seeds them again.
        SpeakingTracker.clear();
        MouthDesignStore.clear();
        EyeCalibration.clear();
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        int x;
        int y;
        // Both screens share x; only the y offset differs. With f_96544_ = 240, y is 156 on the
        // title screen and 68 on the pause screen.
        if (screen instanceof TitleScreen) {
            x = screen.f_96543_ / 2 + 104;
            y = screen.f_96544_ / 4 + 96;
        } else if (screen instanceof PauseScreen) {
            x = screen.f_96543_ / 2 + 104;
            y = screen.f_96544_ / 4 + 8;
        } else {
            // No other screen gets the buttons.
            return;
        }
        // Each click builds a fresh screen around the screen that was open.
        AnimatedEyeButton button = new AnimatedEyeButton(x, y, 24, 20, () ->
                Minecraft.m_91087_().m_91152_(new EyeCalibrationScreen(screen)));
        event.addListener(button);
        if (VoiceIntegration.hasProvider()) {
            // The mouth editor only appears when a voice provider is available.
            MouthEditorButton mouthButton = new MouthEditorButton(x, y + 24, 24, 20, () ->
                    Minecraft.m_91087_().m_91152_(new MouthEditorScreen(screen)));
            event.addListener(mouthButton);
        }
    }
}
