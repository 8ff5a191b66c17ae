package com.telvovo.client;

import com.telvovo.TelvoVo;
import com.telvovo.client.compat.CombatModCompat;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Client-side game-bus listeners for player lifecycle and screen hooks: pushing the persisted
 * calibration / mouth design to the server on login, registering the eye + mouth buttons on the
 * title and pause screens, and clearing voice/mouth/calibration state on logout.
 */
@EventBusSubscriber(modid = TelvoVo.MODID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class TelvoVoPlayerEvents {
    private TelvoVoPlayerEvents() {}

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // This UUID keys every per-player store filled below and is also handed to the voice
        // integration.
        UUID id = event.getPlayer().getUUID();
        EyeCalibration saved = EyeCalibrationStorage.load();
        // The saved calibration is registered locally under this UUID before the same value is
        // sent to the server.
        EyeCalibration.register(id, saved);
        EyeClientNet.sendUpdate(saved);
        // Remember the local player's UUID so it can be recognised without comparing entities.
        VoiceIntegration.setLocalPlayerId(id);
        // Load the local player's persisted mouth design, apply it locally and push it to
        // the server. Empty designs skip the packet — there is nothing to broadcast.
        MouthDesign mouth = MouthDesignStorage.load();
        // The design is applied locally even when empty. Only the packet is skipped for an empty
        // design.
        MouthDesignStore.applyRemote(id, mouth);
        if (!mouth.isEmpty()) MouthClientNet.sendUpdate(mouth);
        // Tell the player in chat if incompatible mods are installed, in Russian for a
        // Russian client language and in English otherwise.
        CombatModCompat.notifyIfNeeded();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // This undoes every piece of login state: the local ID, speaking state, the mouth store,
        // the skin map and the calibration store. Nothing carries over to the next server.
        VoiceIntegration.setLocalPlayerId(null);
        SpeakingTracker.clear();
        MouthDesignStore.clear();
        SkinResolver.clear();
        EyeCalibration.clear();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Rebuilt every tick so skin lookups only match players currently in the level.
        SkinResolver.refresh();
    }

    /**
     * Adds an animated eye button to the title and pause screens, to the right of the centered
     * button column. Click opens the calibration editor. A mouth editor button is added below
     * it when a voice provider is available.
     */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        int x;
        int y;
        if (screen instanceof TitleScreen) {
            // Half the width plus 104 places the button right of the centered column. On a
            // 427-wide screen, x = 213 + 104 = 317.
            x = screen.width / 2 + 104;
            // The title and pause screens differ only in vertical offset. With height 240, the
            // title y is 60 + 32 = 92 and the pause y is 60 + 8 = 68.
            y = screen.height / 4 + 32;
        } else if (screen instanceof PauseScreen) {
            x = screen.width / 2 + 104;
            y = screen.height / 4 + 8;
        } else return;

        // The lambda captures the current screen at init time and passes it to the editor it
        // opens.
        AnimatedEyeButton button = new AnimatedEyeButton(x, y, 24, 20,
                () -> Minecraft.getInstance().setScreen(new EyeCalibrationScreen(screen)));
        event.addListener(button);

        // Mouth editor sits BELOW the eye button so both share the same column. Only shown
        // when a voice provider is present.
        if (VoiceIntegration.hasProvider()) {
            // The eye button is 20 high, so y + 24 leaves a 4-pixel gap beneath it.
            MouthEditorButton mouthButton = new MouthEditorButton(x, y + 24, 24, 20,
                    () -> Minecraft.getInstance().setScreen(new MouthEditorScreen(screen)));
            event.addListener(mouthButton);
        }
    }
}
