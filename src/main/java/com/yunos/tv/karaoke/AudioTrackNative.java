/*
 * Wraps one native audio track from the DirectAudio library: the constructor creates the track and
 * keeps its integer handle, and each public method passes that handle to a matching native
 * function and returns the native result unchanged, with no state checks in Java on the order of
 * start, pause, resume, stop and release.
 */
package com.yunos.tv.karaoke;

public class AudioTrackNative {
    enum Status {
        INIT, PLAYING, PAUSE, STOP;
    }

    public static final int CHANNEL_STEREO = 1;
    public static final int CHANNEL_LEFT_ONLY = 2;
    public static final int CHANNEL_RIGHT_ONLY = 3;
    public static final int CHANNEL_SETTING_MAX = 4;

    static {
        // Runs once at class initialization, so the native methods are bound before any instance
        // can be created.
        System.loadLibrary("DirectAudio");
    }
    private int id;

    public AudioTrackNative(int sampleRate, int channel, int audioFormat) {
        id = createAudioTrack(sampleRate, channel, audioFormat);
        // A negative handle signals creation failure, so throwing here means no instance ever
        // holds a negative id.
        if (id < 0) {
            throw new IllegalArgumentException("Error on create audio track.");
        }
    }

    public int write(byte[] audioData, int offsetInByte, int sizeInByte) {
        return writeDataToTrack(id, audioData, offsetInByte, sizeInByte);
    }

    public int bufferAvailable() {
        return bufferAvailableNative(id);
    }

    public int start() {
        return startNative(id);
    }

    public long position() {
        return positionNative(id);
    }

    public int stop() {
        return stopNative(id);
    }

    public int pause() {
        return pauseNative(id);
    }

    public int resume() {
        return resumeNative(id);
    }

    public int release() {
        // The id field is not cleared, so the object keeps the same handle after release.
        return releaseNative(id);
    }

    private native int createAudioTrack(int sampleRate, int channel, int audioFormat);
    private native int writeDataToTrack(int id, byte[] audioData, int offsetInByte, int sizeInByte);
    private native int startNative(int id);
    private native int stopNative(int id);
    private native int pauseNative(int id);
    private native int resumeNative(int id);
    private native int releaseNative(int id);
    private native long positionNative(int id);
    private native int channelSettingNative(int id, int setting);
    private native int bufferAvailableNative(int id);
}
