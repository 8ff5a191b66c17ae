package com.telvovo.client.render.layer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import org.junit.jupiter.api.Test;

/** The blink, expression and gaze rules the eye layer and its previews run on, at chosen times. */
class EyeAnimationRulesTest {

    /** A state whose idle blink and expression never come on their own. */
    private static EyeAnimationState quietState() {
        EyeAnimationState state = new EyeAnimationState(0);
        state.nextBlinkMillis = Long.MAX_VALUE;
        state.nextExpressionMillis = Long.MAX_VALUE;
        return state;
    }

    @Test
    void blinkDipsToNearlyShutAndHidesThePupils() {
        EyeAnimationState state = quietState();
        state.nextBlinkMillis = 1000;
        assertEquals(1f, EyeLayerRenderer.updateBlinkOnly(state, 999));
        assertEquals(1f, EyeLayerRenderer.updateBlinkOnly(state, 1000));
        assertEquals(0.54f, EyeLayerRenderer.updateBlinkOnly(state, 1035), 1e-5);
        float shut = EyeLayerRenderer.updateBlinkOnly(state, 1070);
        assertEquals(0.08f, shut, 1e-6);
        assertEquals(1f, EyeLayerRenderer.updateBlinkOnly(state, 1140));
        // The next blink is timed from this one's end.
        assertTrue(state.nextBlinkMillis >= 1140 + 1500 && state.nextBlinkMillis < 1140 + 4500);

        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        EyeLayerRenderer.renderEyes(new PoseStack(), buffers, 0, EyeLayerRenderer.bake(),
                EyeCalibration.DEFAULT, 0f, 0f, shut, false);
        // Two skin patches and two eye bases, six faces each: no pupils.
        assertEquals(4 * 6, buffers.quads().size());
    }

    @Test
    void theLowerOfBlinkAndExpressionWinsWithItsAnchor() {
        EyeAnimationState state = quietState();
        assertArrayEquals(new float[] {1f, 0f}, EyeLayerRenderer.updateEyelids(state, 1000));

        // A frown held: 0.45 open, closing from the top.
        state.expressionStartMillis = 1000;
        state.expressionIsFrown = true;
        assertArrayEquals(new float[] {0.45f, 1f}, EyeLayerRenderer.updateEyelids(state, 1500));
        // A blink starting over it: still opener than the frown, so the frown stays.
        state.nextBlinkMillis = 1500;
        assertArrayEquals(new float[] {0.45f, 1f}, EyeLayerRenderer.updateEyelids(state, 1510));
        // Mid-blink it closes further and squashes around the centre.
        assertArrayEquals(new float[] {0.08f, 0f}, EyeLayerRenderer.updateEyelids(state, 1580), 1e-6f);
        assertArrayEquals(new float[] {0.45f, 1f}, EyeLayerRenderer.updateEyelids(state, 1650));

        // A peer is centred; halfway into its fade it is halfway to 0.40.
        state.expressionIsFrown = false;
        assertArrayEquals(new float[] {0.4f, 0f}, EyeLayerRenderer.updateEyelids(state, 1700));
        state.expressionStartMillis = 2000;
        assertArrayEquals(new float[] {0.7f, 0f}, EyeLayerRenderer.updateEyelids(state, 2110), 1e-6f);
        // Double speed runs the 1940 ms window in 970 ms and schedules the next one.
        assertArrayEquals(new float[] {1f, 0f}, EyeLayerRenderer.updateEyelids(state, 2970, 2f));
        assertEquals(Long.MIN_VALUE, state.expressionStartMillis);
        assertTrue(state.nextExpressionMillis >= 2970 + 1250 && state.nextExpressionMillis < 2970 + 2750);
    }

    @Test
    void gazeTweensToItsTargetAndHoldsScaledBySpeed() {
        EyeAnimationState state = quietState();
        state.gazeToX = 0.5f;
        state.gazeToY = -0.6f;
        state.gazeStartMillis = 0;
        state.gazeHoldMillis = 1000;
        // Halfway through the 200 ms tween, smoothstep is halfway; at speed 2 it has arrived.
        assertArrayEquals(new float[] {0.25f, -0.3f}, EyeLayerRenderer.updateGaze(state, 100, 1f, 1f), 1e-6f);
        assertArrayEquals(new float[] {0.5f, -0.6f}, EyeLayerRenderer.updateGaze(state, 100, 1f, 1f, 2f));
        // Held through 1000 ms at speed 1, and through 2000 ms at speed 0.5.
        EyeLayerRenderer.updateGaze(state, 1000, 1f, 1f, 1f);
        EyeLayerRenderer.updateGaze(state, 1900, 1f, 1f, 0.5f);
        assertEquals(0, state.gazeStartMillis);

        // At speed 2 the hold is 500 ms: a new tween starts from the old target, inside the range.
        assertArrayEquals(new float[] {0.5f, -0.6f}, EyeLayerRenderer.updateGaze(state, 600, 0.3f, 0.2f, 2f));
        assertEquals(600, state.gazeStartMillis);
        assertTrue(Math.abs(state.gazeToX) <= 0.3f && Math.abs(state.gazeToY) <= 0.2f);
        assertTrue(state.gazeHoldMillis >= 1000 && state.gazeHoldMillis < 2800);
    }
}
