/*
 * Sets up the client side of the mod. It adds an eye layer to player renderers, starts Plasmo
 * voice support when that mod is loaded, stores eye and mouth data from incoming packets, and
 * rebuilds the skin-to-UUID map every tick. On joining, it loads the saved eye calibration and
 * mouth design, registers them under the local player's UUID and sends them to the server. On
 * disconnect, it empties every per-session store. It also adds buttons to two screen types that
 * open the eye and mouth editors.
 */
package com.telvovo.client;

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
import com.telvovo.client.render.layer.EyeLayerRenderer;
import com.telvovo.client.voice.SpeakingTracker;
import com.telvovo.client.voice.VoiceIntegration;
import com.telvovo.client.voice.plasmo.PlasmoVoiceIntegration;
import com.telvovo.mouth.MouthDesign;
import com.telvovo.network.EyeSyncPayload;
import com.telvovo.network.MouthSyncPayload;

import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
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
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register(
                (entityType, entityRenderer, registrationHelper, context) -> {
                    // Only renderers of type class_1007 get the eye layer, cast to the class_3883
                    // form that EyeLayerRenderer takes; every other living-entity renderer is left
                    // unchanged.
                    if (entityRenderer instanceof class_1007 playerRenderer) {
                        registrationHelper.register(new EyeLayerRenderer((class_3883) playerRenderer));
                    }
                }
        );

        if (VoiceIntegration.isPlasmoLoaded()) {
            PlasmoVoiceIntegration.bootstrap();
        }

        // Incoming mouth and eye packets are stored keyed by the owner UUID carried in the
        // payload.
        ClientPlayNetworking.registerGlobalReceiver(MouthSyncPayload.TYPE,
                (payload, context) -> MouthDesignStore.applyRemote(payload.owner(), payload.design()));

        ClientPlayNetworking.registerGlobalReceiver(EyeSyncPayload.TYPE,
                (payload, context) -> EyeCalibration.register(payload.owner(), payload.calibration()));

        // Rebuilding at the end of every tick keeps the skin map within one tick of players
        // joining or leaving.
        ClientTickEvents.END_CLIENT_TICK.register(client -> SkinResolver.refresh());

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Without field_1724 there is no UUID to key anything by, so nothing is registered or
            // sent.
            if (client.field_1724 == null) return;
            UUID id = client.field_1724.method_5667();
            EyeCalibration saved = EyeCalibrationStorage.load();
            EyeCalibration.register(id, saved);
            EyeClientNet.sendUpdate(saved);

            VoiceIntegration.setLocalPlayerId(id);
            MouthDesign mouth = MouthDesignStorage.load();
            MouthDesignStore.applyRemote(id, mouth);
            // Unlike the eye calibration, which is always sent, an empty mouth design is stored
            // locally but never sent.
            if (!mouth.isEmpty()) MouthClientNet.sendUpdate(mouth);
        });

        // Clears all session state so that data keyed by one server's players does not carry into
        // the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            VoiceIntegration.setLocalPlayerId(null);
            SpeakingTracker.clear();
            MouthDesignStore.clear();
            SkinResolver.clear();
            EyeCalibration.clear();
        });

        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            int x;
            int y;
            // Both screens use x = width / 2 + 104. For example, a 320x240 screen gives x = 264,
            // with y = 166 for class_442 or y = 68 for class_433. Any other screen returns without
            // buttons.
            if (screen instanceof class_442) {
                x = screen.field_22789 / 2 + 104;
                y = screen.field_22790 / 4 + 106;
            } else if (screen instanceof class_433) {
                x = screen.field_22789 / 2 + 104;
                y = screen.field_22790 / 4 + 8;
            } else {
                return;
            }

            AnimatedEyeButton eyeButton = new AnimatedEyeButton(
                    x, y, 24, 20,
                    () -> class_310.method_1551().method_1507(new EyeCalibrationScreen(screen))
            );
            Screens.getButtons(screen).add(eyeButton);

            // The mouth button sits 24 px below the 20 px eye button, leaving a 4 px gap, and is
            // added only when a voice provider exists.
            if (VoiceIntegration.hasProvider()) {
                MouthEditorButton mouthButton = new MouthEditorButton(
                        x, y + 24, 24, 20,
                        () -> class_310.method_1551().method_1507(new MouthEditorScreen(screen))
                );
                Screens.getButtons(screen).add(mouthButton);
            }
        });
    }
}
