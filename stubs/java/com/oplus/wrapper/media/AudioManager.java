// Stand-in for the vendor wrapper com.oplus.wrapper.media.AudioManager (not served by any
// registry): the hidden platform constants it exposes.
package com.oplus.wrapper.media;

public final class AudioManager {
    /** Sticky broadcast the platform sends when a stream volume changes. */
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private AudioManager() {
    }
}
