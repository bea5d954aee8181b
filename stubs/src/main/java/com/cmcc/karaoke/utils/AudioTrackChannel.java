/* Small working replacement for the host karaoke app's utils (no registry serves them). */
package com.cmcc.karaoke.utils;

public class AudioTrackChannel {
    /** The number of channels of an android.media.AudioFormat channel mask: one bit each. */
    public static int getChannelCount(int channelConfig) {
        return Integer.bitCount(channelConfig);
    }
}
