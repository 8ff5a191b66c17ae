/*
 * Mod-bus client setup that, on the main thread, registers the eye calibration screen as this
 * mod's config screen and starts the Plasmo voice integration when that mod is present. It relies
 * on TelvoVo's constructor having stored the container first.
 */
package com.telvovo.client;

import com.telvovo.TelvoVo;
import com.telvovo.client.gui.EyeCalibrationScreen;
import com.telvovo.client.voice.VoiceIntegration;
import com.telvovo.client.voice.plasmo.PlasmoVoiceIntegration;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@EventBusSubscriber(modid = TelvoVo.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TelvoVoClientSetup {

    private TelvoVoClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers these steps until the parallel setup phase finishes, running them on
        // the main thread.
        event.enqueueWork(() -> {
            TelvoVo.container.registerExtensionPoint(
                    IConfigScreenFactory.class,
                    (mc, parent) -> new EyeCalibrationScreen(parent));
            if (VoiceIntegration.isPlasmoLoaded()) {
                PlasmoVoiceIntegration.bootstrap();
            }
        });
    }
}
