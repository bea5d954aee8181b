/* Stand-in for the host karaoke app's plug-in API (no registry serves it): only the members that the plug-in uses. */
package com.cmcc.karaoke.plugin;

public interface IAudioTrack {
    void init(int streamType, int sampleRateInHz, int channelConfig, int audioFormat,
            int bufferSizeInBytes, int mode, int sessionId);

    void play();

    void pause();

    void stop();

    int write(byte[] audioData, int offsetInBytes, int sizeInBytes);

    void flush();

    void release();

    int setStereoVolume(float leftVolume, float rightVolume);
}
