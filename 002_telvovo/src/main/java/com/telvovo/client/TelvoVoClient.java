/*
 * Hooks the mod's client side into the game: it adds an EyeLayerRenderer to each class_1007 entity
 * renderer, starts the Plasmo voice bridge when it is loaded, and stores incoming eye and mouth
 * sync payloads under their owner's UUID. On join it loads the locally saved eye calibration and
 * mouth design, registers them for the local player and sends them to the server. On disconnect it
 * clears speaking, mouth and eye state so nothing carries into the next session. After class_442
 * and class_433 screens initialise, it adds buttons that open the eye and mouth editors.
 */
package com.telvovo.client;

import com.telvovo.client.gui.AnimatedEyeButton;
import com.telvovo.client.gui.EyeCalibrationScreen;
import com.telvovo.client.gui.MouthEditorButton;
import com.telvovo.client.gui.MouthEditorScreen;
import com.telvovo.client.net.EyeClientNet;
import com.telvovo.client.render.layer.EyeCalibration;
import com.telvovo.client.render.layer.EyeCalibrationStorage;
import com.telvovo.client.render.layer.EyeLayerRenderer;
import com.telvovo.client.voice.SpeakingTracker;
import com.telvovo.client.voice.VoiceIntegration;
import com.telvovo.client.voice.plasmo.PlasmoVoiceIntegration;
import com.telvovo.network.EyeSyncPayload;
import com.telvovo.network.MouthSyncPayload;

import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1007;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_433;
import net.minecraft.class_442;

public final class TelvoVoClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            // Only renderers that are class_1007 get the eye layer; other living entity renderers
            // pass through unchanged.
            if (entityRenderer instanceof class_1007 playerRenderer) {
                registrationHelper.register(new EyeLayerRenderer((class_3883) playerRenderer));
            }
        });

        if (VoiceIntegration.isPlasmoLoaded()) {
            PlasmoVoiceIntegration.bootstrap();
        }

        // Remote designs and calibrations are keyed by payload.owner(), so each player's data is
        // kept apart.
        ClientPlayNetworking.registerGlobalReceiver(MouthSyncPayload.TYPE, (payload, context) ->
                com.telvovo.client.mouth.MouthDesignStore.applyRemote(payload.owner(), payload.design()));

        ClientPlayNetworking.registerGlobalReceiver(EyeSyncPayload.TYPE, (payload, context) ->
                EyeCalibration.register(payload.owner(), payload.calibration()));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Returning here skips the whole join sync, both eye and mouth, when no local player
            // exists yet.
            if (client.field_1724 == null) return;
            UUID id = client.field_1724.method_5667();
            EyeCalibration saved = EyeCalibrationStorage.load();
            // Registering the saved calibration locally before sending it lets the local player's
            // own render use it at once.
            EyeCalibration.register(id, saved);
            EyeClientNet.sendUpdate(saved);
            VoiceIntegration.setLocalPlayerId(id);

            com.telvovo.mouth.MouthDesign mouth = com.telvovo.client.mouth.MouthDesignStorage.load();
            com.telvovo.client.mouth.MouthDesignStore.applyRemote(id, mouth);
            // An empty design is still applied locally, replacing any earlier entry, but is not
            // sent to the server.
            if (!mouth.isEmpty()) {
                com.telvovo.client.net.MouthClientNet.sendUpdate(mouth);
            }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Clearing the local id together with the stores keeps one server's players from
            // showing up on the next.
            VoiceIntegration.setLocalPlayerId(null);
            SpeakingTracker.clear();
            com.telvovo.client.mouth.MouthDesignStore.clear();
            EyeCalibration.clear();
        });

        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            int x;
            int y;
            if (screen instanceof class_442) {
                // Title screen position; the mouth button sits beneath the
                // eye button when a voice provider is present.
                x = screen.field_22789 / 2 + 104;
                // With field_22789 = 400 this gives x = 304; both screens share that x and differ
                // only in the vertical offset.
                y = screen.field_22790 / 4 + 106;
            } else if (screen instanceof class_433) {
                x = screen.field_22789 / 2 + 104;
                y = screen.field_22790 / 4 + 8;
            } else {
                // Any other screen gets no buttons.
                return;
            }
            AnimatedEyeButton eyeButton = new AnimatedEyeButton(x, y, 24, 20,
                    () -> class_310.method_1551().method_1507(new EyeCalibrationScreen(screen)));
            Screens.getButtons(screen).add(eyeButton);

            // The mouth button sits 24 below the 20-tall eye button, leaving a 4-pixel gap.
            if (VoiceIntegration.hasProvider()) {
                MouthEditorButton mouthButton = new MouthEditorButton(x, y + 24, 24, 20,
                        () -> class_310.method_1551().method_1507(new MouthEditorScreen(screen)));
                Screens.getButtons(screen).add(mouthButton);
            }
        });
    }
}
