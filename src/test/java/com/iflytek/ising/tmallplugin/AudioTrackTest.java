/*
 * Drives TmallAudioTrack as the host would and checks what reaches the shadowed track device and
 * mixer. Each test loads the plug-in first. The init helper then makes one track and returns the
 * first device track that the shadow recorded, so each test makes exactly one track. The tests
 * check the 48 kHz device rate, the order of play and pause calls, byte-exact writes and the
 * stereo-to-mixer volume. They also check that a failed write sticks, and that a track whose
 * reverb never started does not block a later recording.
 */
package com.iflytek.ising.tmallplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.junit.Test;

import standin.ShadowAudioTrackNative;
import standin.ShadowReverbControlNative;

public class AudioTrackTest extends PluginTestBase {
    private TmallAudioTrack track;

    /** The host makes and inits a track; returns what the device made of it. */
    private ShadowAudioTrackNative.Track init(int sampleRate, int channelConfig) {
        track = new TmallAudioTrack();
        track.init(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM, 0);
        // Index 0 holds only because this is the first track made in the test; a second init in
        // the same test would still get the first device track.
        return ShadowAudioTrackNative.tracks.get(0);
    }

    @Test
    public void accompanimentPlaysOnA48kHzTrack() {
        load();
        ShadowAudioTrackNative.Track device = init(44100, AudioFormat.CHANNEL_OUT_STEREO);
        // The host asked for 44100 Hz, yet the device track is expected at 48000 Hz, while the
        // stereo mask gives two channels.
        assertEquals(48000, device.sampleRate);
        assertEquals(2, device.channels);

        track.play();
        track.pause();
        track.play();
        // After a pause, the second play must reach resumeNative rather than startNative, since
        // only resumeNative sets the shadow state to "resumed".
        assertEquals("resumed", device.state);

        byte[] data = {9, 1, 2, 3, 4, 9};
        // Offset 1 and size 4 must pass exactly the four middle bytes and drop the 9 at each end;
        // the shadow's write returns the size it was given.
        assertEquals(4, track.write(data, 1, 4));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, device.data.toByteArray());

        track.setStereoVolume(0.8f, 0.6f);
        // Left 0.8 and right 0.6 are expected to reach the mixer as their mean, (0.8 + 0.6) / 2 =
        // 0.7.
        assertEquals(0.7f, ShadowReverbControlNative.musicVolume, 0.0001f);
    }

    @Test
    public void afterAFailedWriteEveryWriteFails() {
        load();
        ShadowAudioTrackNative.Track device = init(48000, AudioFormat.CHANNEL_OUT_MONO);
        assertEquals(1, device.channels);
        // A released device track makes the shadow's writeDataToTrack return -1.
        device.state = "released";
        assertEquals(-1, track.write(new byte[4], 0, 4));
        // With the state back to started, the shadow would accept bytes again, so the next -1 must
        // come from the track itself remembering the failure.
        device.state = "started";
        assertEquals(-1, track.write(new byte[4], 0, 4));
        assertEquals(0, device.data.size());
    }

    @Test
    public void aTrackWhoseReverbFailedToStartLeavesTheNextStartWorking() throws Exception {
        load();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Refusing the next audio-focus request makes the reverb start that init tries fail.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        init(48000, AudioFormat.CHANNEL_OUT_MONO);
        track.release();
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        // With focus granted again, prepare must still start recording, so releasing the failed
        // track must not leave the reverb blocked.
        new TmallISingEvent().prepare();
        assertTrue(ShadowReverbControlNative.recording);
    }
}
