/*
 * Persists one calibration as pretty-printed JSON in a fixed file under the config directory. load
 * reads the file into the private mirror class Data and substitutes defaults for absent or
 * unusable values. It returns DEFAULT when the file is missing, empty or unreadable. save copies
 * each field into Data and writes it out, creating the directory first. Failures in either
 * direction are logged and never propagate to the caller.
 */
package com.telvovo.client.render.layer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class EyeCalibrationStorage {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("telvovo-eyes.json");

    private EyeCalibrationStorage() {
    }

    public static EyeCalibration load() {
        if (!Files.exists(FILE)) {
            return EyeCalibration.DEFAULT;
        }
        try {
            String json = Files.readString(FILE);
            Data data = GSON.fromJson(json, Data.class);
            if (data == null) {
                return EyeCalibration.DEFAULT;
            }
            // eyeHeight and wanderRangeY are primitives, so when a key is absent they read as 0
            // and get replaced. For example, eyeHeight 0 or -2 becomes 1.0, while 2.5 is kept.
            float eyeHeight = data.eyeHeight <= 0 ? EyeCalibration.DEFAULT_EYE_HEIGHT : data.eyeHeight;
            float wanderY = data.wanderRangeY <= 0 ? EyeCalibration.DEFAULT.wanderRangeY : data.wanderRangeY;
            // The boxed Float separates absence from a real 0, which lies inside mouthY's range of
            // [-5, 0]. Only null falls back to -0.5.
            float mouthY = data.mouthY == null ? EyeCalibration.DEFAULT_MOUTH_Y : data.mouthY;
            // A stored colour of 0 is treated the same as a missing one and becomes the default
            // mouth colour.
            int mouthColor = (data.mouthColor == null || data.mouthColor == 0) ? EyeCalibration.DEFAULT_MOUTH_COLOR : data.mouthColor;
            float mouthScale = (data.mouthScale == null || data.mouthScale <= 0) ? EyeCalibration.DEFAULT_MOUTH_SCALE : data.mouthScale;
            float animSpeed = (data.animationSpeed == null || data.animationSpeed <= 0) ? EyeCalibration.DEFAULT_ANIMATION_SPEED : data.animationSpeed;
            // Eye positions, wanderRangeX and the three base colours are used as read, so any key
            // absent from the JSON arrives here as 0.
            return new EyeCalibration(data.leftEyeX, data.leftEyeY, data.rightEyeX, data.rightEyeY, data.wanderRangeX, wanderY, data.baseColor, data.pupilColor, data.skinPatchColor, eyeHeight, mouthY, mouthColor, mouthScale, animSpeed);
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Failed to load TelvoVo calibration, using defaults", exception);
            return EyeCalibration.DEFAULT;
        }
    }

    public static void save(EyeCalibration calibration) {
        Data data = new Data();
        data.leftEyeX = calibration.leftEyeX;
        data.leftEyeY = calibration.leftEyeY;
        data.rightEyeX = calibration.rightEyeX;
        data.rightEyeY = calibration.rightEyeY;
        data.wanderRangeX = calibration.wanderRangeX;
        data.wanderRangeY = calibration.wanderRangeY;
        data.baseColor = calibration.baseColor;
        data.pupilColor = calibration.pupilColor;
        data.skinPatchColor = calibration.skinPatchColor;
        data.eyeHeight = calibration.eyeHeight;
        data.mouthY = calibration.mouthY;
        data.mouthColor = calibration.mouthColor;
        data.mouthScale = calibration.mouthScale;
        data.animationSpeed = calibration.animationSpeed;
        try {
            Files.createDirectories(FILE.getParent());
            // writeString with no options creates the file or truncates an existing one before
            // writing.
            Files.writeString(FILE, GSON.toJson(data));
        } catch (IOException exception) {
            LOGGER.warn("Failed to save TelvoVo calibration", exception);
        }
    }

    /**
     * Gson uses these field names as the JSON keys, so renaming one stops earlier saved values
     * from being read back. The four boxed fields are null when their keys are absent.
     */
    private static final class Data {
        float leftEyeX;
        float leftEyeY;
        float rightEyeX;
        float rightEyeY;
        float wanderRangeX;
        float wanderRangeY;
        int baseColor;
        int pupilColor;
        int skinPatchColor;
        float eyeHeight;
        Float mouthY;
        Integer mouthColor;
        Float mouthScale;
        Float animationSpeed;
    }
}
