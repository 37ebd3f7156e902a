/*
 * Holds the feature names as a public array that callers read directly. The private constructor
 * prevents instances.
 */
package app.feature;

/**
 * System feature names of which any one means the device can highlight the caller's voice in calls
 * (ObteRoAppUtils.isSupportVocalHighlighting asks the feature manager for each).
 */
public final class VocalFeatureList {
    public static final String[] features = {
            "oplus.software.audio.vocal_highlight",
            "oplus.software.audio.voice_isolation",
    };

    private VocalFeatureList() {
    }
}
