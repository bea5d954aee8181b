package com.iflytek.ising.tmallplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.junit.Test;

import standin.ShadowAudioTrackNative;
import standin.ShadowReverbControlNative;

public class AudioTrackTest extends PluginTestBase {

    @Test
    public void accompanimentPlaysOnA48kHzTrack() {
        load();
        TmallAudioTrack track = new TmallAudioTrack();
        track.init(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM, 0);
        ShadowAudioTrackNative.Track device = ShadowAudioTrackNative.tracks.get(0);
        assertEquals(48000, device.sampleRate);
        assertEquals(2, device.channels);

        track.play();
        track.pause();
        track.play();
        assertEquals("resumed", device.state);

        byte[] data = {9, 1, 2, 3, 4, 9};
        assertEquals(4, track.write(data, 1, 4));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, device.data.toByteArray());

        track.setStereoVolume(0.8f, 0.6f);
        assertEquals(0.7f, ShadowReverbControlNative.musicVolume, 0.0001f);
    }

    @Test
    public void afterAFailedWriteEveryWriteFails() {
        load();
        TmallAudioTrack track = new TmallAudioTrack();
        track.init(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM, 0);
        ShadowAudioTrackNative.Track device = ShadowAudioTrackNative.tracks.get(0);
        assertEquals(1, device.channels);
        device.state = "released";
        assertEquals(-1, track.write(new byte[4], 0, 4));
        device.state = "started";
        assertEquals(-1, track.write(new byte[4], 0, 4));
        assertEquals(0, device.data.size());
    }
}
