/*
 * Saves and restores one EyeCalibration as pretty-printed JSON in the config directory, going
 * through a mutable Data holder that Gson fills and serializes. load reads the file, replaces some
 * missing or non-positive values with defaults, and returns EyeCalibration.DEFAULT when the file
 * is absent or reading or parsing throws. save copies every field into Data and writes it,
 * creating the directory first.
 */
package com.telvovo.client.render.layer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Persists the local player's {@link EyeCalibration} to
 * {@code <configDir>/telvovo-eyes.json}.
 */
public final class EyeCalibrationStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("telvovo-eyes.json");

    private EyeCalibrationStorage() {}

    /**
     * Field names double as JSON keys, so renaming one makes existing files load that value as 0
     * or null.
     */
    private static final class Data {
        float leftEyeX, leftEyeY, rightEyeX, rightEyeY, wanderRangeX, wanderRangeY;
        int   baseColor, pupilColor, skinPatchColor;
        float eyeHeight;
        // Mouth fields. Boxed so an absent value can be detected and
        // replaced with a default; primitives can't signal that.
        Float   mouthY;
        Integer mouthColor;
        Float   mouthScale;
    }

    /**
     * Loads the local player's calibration from disk, or returns
     * {@link EyeCalibration#DEFAULT} if the file is missing or corrupt.
     */
    public static EyeCalibration load() {
        if (!Files.exists(FILE)) return EyeCalibration.DEFAULT;
        try {
            String json = Files.readString(FILE);
            Data data = GSON.fromJson(json, Data.class);
            // Gson returns null rather than throwing for an empty file.
            if (data == null) return EyeCalibration.DEFAULT;
            // Fall back to defaults for fields that are missing, zero or negative.
            float eyeHeight = (data.eyeHeight <= 0f) ? 1.0f : data.eyeHeight;
            // Only eyeHeight and wanderRangeY are checked here; a missing wanderRangeX or eye
            // position loads as 0.
            float wanderRangeY = (data.wanderRangeY <= 0f) ? EyeCalibration.DEFAULT.wanderRangeY : data.wanderRangeY;
            // A file with no mouth keys loads with mouth Y -0.5 and the default tint and scale.
            float mouthY       = (data.mouthY != null)     ? data.mouthY     : EyeCalibration.DEFAULT_MOUTH_Y;
            // A stored tint of 0 counts as absent and is replaced, so a 0 tint does not survive a
            // save and reload.
            int   mouthColor   = (data.mouthColor != null && data.mouthColor != 0)
                    ? data.mouthColor : EyeCalibration.DEFAULT_MOUTH_COLOR;
            // A scale of 0 or below, such as -1, becomes 1.0.
            float mouthScale   = (data.mouthScale != null && !(data.mouthScale <= 0f))
                    ? data.mouthScale : EyeCalibration.DEFAULT_MOUTH_SCALE;
            return new EyeCalibration(
                    data.leftEyeX, data.leftEyeY,
                    data.rightEyeX, data.rightEyeY,
                    data.wanderRangeX, wanderRangeY,
                    data.baseColor, data.pupilColor, data.skinPatchColor,
                    eyeHeight,
                    mouthY, mouthColor, mouthScale);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Failed to load TelvoVo calibration, using defaults", e);
            return EyeCalibration.DEFAULT;
        }
    }

    /** Writes the given calibration to disk. */
    public static void save(EyeCalibration calibration) {
        Data data = new Data();
        data.leftEyeX       = calibration.leftEyeX;
        data.leftEyeY       = calibration.leftEyeY;
        data.rightEyeX      = calibration.rightEyeX;
        data.rightEyeY      = calibration.rightEyeY;
        data.wanderRangeX   = calibration.wanderRangeX;
        data.wanderRangeY   = calibration.wanderRangeY;
        data.baseColor      = calibration.baseColor;
        data.pupilColor     = calibration.pupilColor;
        data.skinPatchColor = calibration.skinPatchColor;
        data.eyeHeight      = calibration.eyeHeight;
        data.mouthY         = calibration.mouthY;
        data.mouthColor     = calibration.mouthColor;
        data.mouthScale     = calibration.mouthScale;
        try {
            // Creating the config directory first keeps writeString from failing when it does not
            // exist yet.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(data));
        } catch (IOException e) {
            // Write failures are only logged, so the caller is never told the save was lost.
            LOGGER.warn("Failed to save TelvoVo calibration", e);
        }
    }
}
