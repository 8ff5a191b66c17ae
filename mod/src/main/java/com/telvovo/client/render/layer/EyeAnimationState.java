/*
 * Holds the mutable timing and gaze state for one eye animation: start and target gaze coordinates
 * with a start time and a hold length, the next scheduled blink and expression times, and an
 * optional active emote with its start time. The constructor seeds the schedule from the caller's
 * clock value, and the static helpers draw random intervals for it. Fields are package-private, so
 * other classes in this package read and advance them directly.
 */
package com.telvovo.client.render.layer;

import java.util.concurrent.ThreadLocalRandom;

public final class EyeAnimationState {

    private static final long MIN_HOLD_MILLIS = 1000L;
    private static final long MAX_HOLD_MILLIS = 2800L;
    private static final long MIN_BLINK_DELAY_MILLIS = 1500L;
    private static final long MAX_BLINK_DELAY_MILLIS = 4500L;
    private static final long MIN_EXPRESSION_DELAY_MILLIS = 2500L;
    private static final long MAX_EXPRESSION_DELAY_MILLIS = 5500L;

    float gazeFromX;
    float gazeToX;
    float gazeFromY;
    float gazeToY;
    long gazeStartMillis;
    long gazeHoldMillis;

    long nextBlinkMillis;
    /**
     * Long.MIN_VALUE is the starting value for both start times until some code sets them.
     */
    long blinkStartMillis = Long.MIN_VALUE;
    long nextExpressionMillis;
    long expressionStartMillis = Long.MIN_VALUE;
    boolean expressionIsFrown;
    Emote activeEmote;
    long emoteStartMillis;

    public EyeAnimationState(long now) {
        gazeFromX = 0.0F;
        gazeToX = 0.0F;
        gazeFromY = 0.0F;
        gazeToY = 0.0F;
        gazeStartMillis = now;
        // A hold of -1 differs from any value randomHold can return, since that range starts at
        // 1000.
        gazeHoldMillis = -1L;
        // Example: with now = 10_000 the first blink lands somewhere in [11_500, 14_499].
        nextBlinkMillis = now + randomBlinkDelay();
        nextExpressionMillis = now + randomExpressionDelay();
    }

    static long randomHold() {
        // nextLong excludes its upper bound, so holds fall in [1000, 2799] ms, blink delays in
        // [1500, 4499] ms and expression delays in [2500, 5499] ms.
        return ThreadLocalRandom.current().nextLong(MIN_HOLD_MILLIS, MAX_HOLD_MILLIS);
    }

    static long randomBlinkDelay() {
        return ThreadLocalRandom.current().nextLong(MIN_BLINK_DELAY_MILLIS, MAX_BLINK_DELAY_MILLIS);
    }

    static long randomExpressionDelay() {
        return ThreadLocalRandom.current().nextLong(MIN_EXPRESSION_DELAY_MILLIS, MAX_EXPRESSION_DELAY_MILLIS);
    }

    /**
     * Starts the given emote at {@code now}; a later {@link #setEmote} call simply replaces the running one.
     */
    public void setEmote(Emote emote, long now) {
        this.activeEmote = emote;
        // There is no null check, so passing null stores null as the active emote.
        this.emoteStartMillis = now;
    }
}
