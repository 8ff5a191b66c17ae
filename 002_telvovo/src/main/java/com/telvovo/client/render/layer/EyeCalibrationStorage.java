/*
 * Persists an EyeCalibration as pretty-printed JSON in the game's config directory and reads it
 * back. load returns EyeCalibration.DEFAULT when the file is absent, empty or unreadable.
 * Otherwise it replaces missing or out-of-range fields with defaults before building the
 * calibration. save copies each field into the Data holder and writes it, creating the directory
 * first. Both share one Gson instance and one path, and I/O failures are logged rather than thrown
 * to the caller.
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

// JSON-backed config at <gameDir>/config/telvovo-eyes.json holding the
// player's local customization.
public final class EyeCalibrationStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("telvovo-eyes.json");

    private EyeCalibrationStorage() {}

    // Mutable container for JSON (de)serialization — POJO field set must
    // match the EyeCalibration constructor.
    //
    // mouthY/mouthColor/mouthScale are boxed types so a partial save
    // (e.g. hand-edited) doesn't break; null → EyeCalibration.DEFAULT_*.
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
    }

    public static EyeCalibration load() {
        if (!Files.exists(FILE)) {
            return EyeCalibration.DEFAULT;
        }
        try {
            final String json = Files.readString(FILE);
            final Data data = GSON.fromJson(json, Data.class);
            // Gson returns null for empty or whitespace-only text, so a blank file also yields the
            // defaults.
            if (data == null) {
                return EyeCalibration.DEFAULT;
            }
            // A missing eyeHeight deserializes as 0f, which would shrink
            // the eyes to zero thickness; fall back to 1.0.
            final float eyeHeight = data.eyeHeight <= 0f ? 1f : data.eyeHeight;
            // Same fallback for a missing or non-positive wanderRangeY.
            final float wanderY = data.wanderRangeY <= 0f
                    ? EyeCalibration.DEFAULT.wanderRangeY
                    : data.wanderRangeY;
            // Mouth fields may be missing or zero; fall back to defaults.
            final float mouthY = data.mouthY != null ? data.mouthY : EyeCalibration.DEFAULT_MOUTH_Y;
            // Zero is treated as missing, so a stored mouthColor of 0 never survives a reload; it
            // comes back as DEFAULT_MOUTH_COLOR.
            final int mouthColor = (data.mouthColor == null || data.mouthColor == 0)
                    ? EyeCalibration.DEFAULT_MOUTH_COLOR : data.mouthColor;
            final float mouthScale = (data.mouthScale == null || data.mouthScale <= 0f)
                    ? EyeCalibration.DEFAULT_MOUTH_SCALE : data.mouthScale;
            // The remaining fields are passed through unchecked: a missing wanderRangeX or colour
            // key arrives as 0 and stays 0.
            return new EyeCalibration(
                    data.leftEyeX, data.leftEyeY,
                    data.rightEyeX, data.rightEyeY,
                    data.wanderRangeX, wanderY,
                    data.baseColor, data.pupilColor, data.skinPatchColor,
                    eyeHeight, mouthY, mouthColor, mouthScale);
        } catch (IOException | RuntimeException ex) {
            // Catching RuntimeException also covers Gson's parse errors, so a malformed
            // hand-edited file falls back to defaults instead of propagating.
            LOGGER.warn("Failed to load TelvoVo calibration, using defaults", ex);
            return EyeCalibration.DEFAULT;
        }
    }

    public static void save(final EyeCalibration calibration) {
        final Data data = new Data();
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
        try {
            // Creating the parent first matters because writeString fails when the config
            // directory does not exist; the call does nothing if it already does.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(data));
        } catch (IOException ex) {
            // The failure is only logged, so the caller cannot tell the save did not happen, and
            // the next load reads whatever file was there before.
            LOGGER.warn("Failed to save TelvoVo calibration", ex);
        }
    }
}
