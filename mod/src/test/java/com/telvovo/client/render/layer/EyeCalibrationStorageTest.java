/*
 * Checks that EyeCalibrationStorage round-trips every public instance field of EyeCalibration
 * through telvovo-eyes.json in the launched game's config folder. It also checks that a missing,
 * empty or truncated file gives back the shared DEFAULT instance, and that an older file lacking
 * the mouth and speed keys keeps its own values and takes the DEFAULT_* constants for the rest.
 * The game is launched once before all tests, and every test uses the same file, so each one
 * writes or deletes it first rather than relying on what another test left behind.
 */
package com.telvovo.client.render.layer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.telvovo.TestGame;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Loading and saving config/telvovo-eyes.json, in the game folder of a launched stand-in. */
class EyeCalibrationStorageTest {

    /**
     * Resolved in launch, after TestGame.launch, from FMLPaths.CONFIGDIR; every test reads and
     * writes this one path.
     */
    private static Path file;

    @BeforeAll
    static void launch() throws Exception {
        TestGame.launch();
        file = FMLPaths.CONFIGDIR.get().resolve("telvovo-eyes.json");
        // Makes sure the config folder exists, so the Files.writeString calls in the tests don't
        // fail on a missing parent.
        Files.createDirectories(file.getParent());
    }

    @Test
    void saveWritesWhatLoadReadsBack() throws Exception {
        // mouthY 0 is the top of its range, not a missing value.
        EyeCalibration saved = new EyeCalibration(1.5f, -4f, -1.5f, -5f, 0.3f, 0.4f,
                0xFF112233, 0xFF445566, 0xFF778899, 2.5f, 0f, 0xFFAABBCC, 1.75f, 0.5f);
        EyeCalibrationStorage.save(saved);
        EyeCalibration loaded = EyeCalibrationStorage.load();
        // Reflection over getFields covers every public field, so a new public instance field is
        // checked without editing this loop; static ones such as DEFAULT are skipped, and boxed
        // floats must match exactly.
        for (Field f : EyeCalibration.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) assertEquals(f.get(saved), f.get(loaded), f.getName());
        }
    }

    @Test
    void missingEmptyOrCorruptFileGivesTheDefaults() throws Exception {
        Files.deleteIfExists(file);
        // assertSame requires the very DEFAULT object, not just an equal copy.
        assertSame(EyeCalibration.DEFAULT, EyeCalibrationStorage.load());
        Files.writeString(file, "");
        assertSame(EyeCalibration.DEFAULT, EyeCalibrationStorage.load());
        Files.writeString(file, "{\"baseColor\": [");
        assertSame(EyeCalibration.DEFAULT, EyeCalibrationStorage.load());
    }

    @Test
    void olderFileWithoutMouthOrSpeedKeepsItsValuesAndTakesDefaultsForTheRest() throws Exception {
        // Colours are stored as signed decimal ints, so -1 reads back as 0xFFFFFFFF and -16777216
        // as 0xFF000000, as the asserts below check.
        Files.writeString(file, "{\"leftEyeX\": 2.0, \"leftEyeY\": -4.0, \"rightEyeX\": -2.0, \"rightEyeY\": -4.0,"
                + " \"wanderRangeX\": 0.5, \"wanderRangeY\": 0.6, \"baseColor\": -1, \"pupilColor\": -16777216,"
                + " \"skinPatchColor\": -2052992, \"eyeHeight\": 1.5}");
        EyeCalibration loaded = EyeCalibrationStorage.load();
        assertEquals(-4f, loaded.leftEyeY);
        assertEquals(0xFFFFFFFF, loaded.baseColor);
        assertEquals(0xFF000000, loaded.pupilColor);
        assertEquals(1.5f, loaded.eyeHeight);
        // None of the four mouth or speed keys is in the file, so each one must equal its
        // DEFAULT_* constant.
        assertEquals(EyeCalibration.DEFAULT_MOUTH_Y, loaded.mouthY);
        assertEquals(EyeCalibration.DEFAULT_MOUTH_COLOR, loaded.mouthColor);
        assertEquals(EyeCalibration.DEFAULT_MOUTH_SCALE, loaded.mouthScale);
        assertEquals(EyeCalibration.DEFAULT_ANIMATION_SPEED, loaded.animationSpeed);
    }
}
