/*
 * Defines six emotes, each a fixed bundle of an eye-open amount, a top-anchoring flag, horizontal
 * and vertical gaze biases, a duration in milliseconds and a translation key. The enum only stores
 * these values and carries no behaviour of its own.
 */
package com.telvovo.client.render.layer;

public enum Emote {

    /**
     * Every constant uses a duration of 600_000 ms, which is ten minutes. Open amounts run from
     * 0.0 (SLEEPY) to 1.00 (SURPRISED), and only CURIOUS sets a non-zero horizontal bias.
     */
    SAD_DOWN(0.55F, true, 0.0F, 0.9F, 600_000L, "telvovo.emote.sad"),
    ANGRY(0.35F, true, 0.0F, 0.05F, 600_000L, "telvovo.emote.angry"),
    HAPPY(0.40F, false, 0.0F, -0.15F, 600_000L, "telvovo.emote.happy"),
    SURPRISED(1.00F, false, 0.0F, 0.0F, 600_000L, "telvovo.emote.surprised"),
    SLEEPY(0.0F, true, 0.0F, 0.35F, 600_000L, "telvovo.emote.sleepy"),
    CURIOUS(0.95F, false, 0.70F, -0.20F, 600_000L, "telvovo.emote.curious");

    public final float openAmount;
    public final boolean topAnchored;
    public final float gazeXBias;
    public final float gazeYBias;
    public final long durationMillis;
    public final String translationKey;

    Emote(
            float openAmount,
            boolean topAnchored,
            float gazeXBias,
            float gazeYBias,
            long durationMillis,
            String translationKey
    ) {
        this.openAmount = openAmount;
        this.topAnchored = topAnchored;
        this.gazeXBias = gazeXBias;
        this.gazeYBias = gazeYBias;
        this.durationMillis = durationMillis;
        this.translationKey = translationKey;
    }
}
