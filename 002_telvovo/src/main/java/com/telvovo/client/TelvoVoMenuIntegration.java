/*
 * Registers with the Mod Menu API so that the mod's config button opens the eye calibration
 * screen.
 */
package com.telvovo.client;

import com.telvovo.client.gui.EyeCalibrationScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class TelvoVoMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor reference serves as the factory and receives the parent screen that Mod
        // Menu passes in.
        return EyeCalibrationScreen::new;
    }
}
