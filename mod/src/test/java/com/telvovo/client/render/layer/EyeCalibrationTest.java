/*
 * Checks that each with* copy of EyeCalibration.DEFAULT changes exactly the fields it names,
 * comparing every public instance field by reflection.
 */
package com.telvovo.client.render.layer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.junit.jupiter.api.Test;

class EyeCalibrationTest {

    @Test
    void eachWithCopyChangesOnlyItsOwnFields() throws Exception {
        EyeCalibration d = EyeCalibration.DEFAULT;
        assertChanged(d, d.withColors(1, 2, 3), "baseColor", "pupilColor", "skinPatchColor");
        assertChanged(d, d.withHeight(2.5f), "eyeHeight");
        assertChanged(d, d.withEyeY(-6f), "leftEyeY", "rightEyeY");
        assertChanged(d, d.withMouthY(-4f), "mouthY");
        assertChanged(d, d.withMouthColor(5), "mouthColor");
        assertChanged(d, d.withMouthScale(1.5f), "mouthScale");
        assertChanged(d, d.withAnimationSpeed(2f), "animationSpeed");
    }

    private static void assertChanged(EyeCalibration before, EyeCalibration after, String... changed) throws Exception {
        for (Field f : EyeCalibration.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            // Equality must hold exactly when the field is not listed, so a listed field left
            // unchanged fails just as an unlisted field that changed does.
            assertEquals(!List.of(changed).contains(f.getName()), f.get(before).equals(f.get(after)), f.getName());
        }
    }
}
