/* Stand-in for the host karaoke app's plug-in API (no registry serves it): only the members that the plug-in uses. */
package com.cmcc.karaoke.plugin;

public interface IAudioTrackProfile {
    int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat);

    int getNativeOutputSampleRate(int streamType);

    float getMaxVolume();

    float getMinVolume();
}
