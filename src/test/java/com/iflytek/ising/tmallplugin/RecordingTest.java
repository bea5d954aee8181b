/*
 * Checks TmallISingEvent through a karaoke session. Prepare must start reverb and turn off system
 * sound effects and speech recognition, or throw KaraokeException when audio focus is refused.
 * Start, pause and resume decide whether the captured samples reach the listener. Stop must write
 * the mix as a WAV file. The reverb, which a session shares with a track, must stop only when the
 * last of them is released.
 */
package com.iflytek.ising.tmallplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.cmcc.karaoke.plugin.KaraokeException;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ShadowReverbControlNative;
import standin.ShadowTmallAudioRecordNative;
import standin.Tv;

public class RecordingTest extends PluginTestBase {
    /**
     * Seven bytes: the little-endian 16-bit samples 1, -1 and 256, plus one odd trailing byte that
     * forms no sample.
     */
    private static final byte[] PCM = {1, 0, (byte) 0xff, (byte) 0xff, 0, 1, 7};

    private final List<String> heard = new ArrayList<>();

    private TmallISingEvent recording() {
        TmallISingEvent sing = new TmallISingEvent();
        sing.setMicrophoneDataListener((data, length) ->
                heard.add(length + " " + Arrays.toString(Arrays.copyOf(data, length))));
        return sing;
    }

    @Test
    public void prepareStartsReverbAndStartDeliversSamples() throws Exception {
        load();
        // Sound effects are switched on first, so that prepare can be seen to turn them off.
        Settings.System.putInt(context.getContentResolver(), "sound_effects_enabled", 1);
        TmallISingEvent sing = recording();
        sing.prepare();
        assertTrue(ShadowReverbControlNative.recording);
        assertEquals(Boolean.FALSE, Tv.asr.enabled.get("com.iflytek.aichang.tv"));
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), "sound_effects_enabled", -1));
        assertEquals(Arrays.asList("created", "started"), Tv.karaoke.calls);

        sing.start();
        ShadowTmallAudioRecordNative.hear(PCM);
        // The seven bytes must arrive as three samples, with the odd last byte not delivered.
        assertEquals(Arrays.asList("3 [1, -1, 256]"), heard);
        sing.pause();
        ShadowTmallAudioRecordNative.hear(PCM);
        // While the session is paused, captured data must not reach the listener.
        assertEquals(1, heard.size());
        sing.resume();
        ShadowTmallAudioRecordNative.hear(PCM);
        assertEquals(2, heard.size());
    }

    @Test
    public void prepareThrowsWhenAudioFocusIsRefused() {
        load();
        shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        try {
            recording().prepare();
            // Reaching this line means prepare returned without audio focus.
            fail("prepare without audio focus");
        } catch (KaraokeException expected) {
        }
        // A refused prepare must not leave the reverb recording.
        assertFalse(ShadowReverbControlNative.recording);
    }

    @Test
    public void mixIsWrittenToTheFileAfterAWavHeader() throws Exception {
        load();
        File dest = new File(Files.createTempDirectory("mix").toFile(), "song.wav");
        TmallISingEvent sing = recording();
        // The output path is set before prepare.
        sing.setMixOutputFile(dest.getPath());
        sing.prepare();
        sing.start();
        ShadowTmallAudioRecordNative.hear(PCM);
        sing.stop();
        byte[] wav = Files.readAllBytes(dest.toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The file must be a 44-byte header followed by every captured byte, the odd seventh one
        // included, unlike the samples sent to the listener.
        assertArrayEquals(PCM, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void reverbStopsWhenTheLastSharerIsReleased() throws Exception {
        load();
        TmallAudioTrack track = new TmallAudioTrack();
        TmallISingEvent sing = recording();
        sing.prepare();
        // 12 is AudioFormat.CHANNEL_OUT_STEREO, 2 is ENCODING_PCM_16BIT and 1 is
        // AudioTrack.MODE_STREAM.
        track.init(AudioManager.STREAM_MUSIC, 48000, 12, 2, 4096, 1, 0);
        track.release();
        // The session still uses the reverb, so releasing the track must keep it recording.
        assertTrue(ShadowReverbControlNative.recording);
        sing.release();
        assertFalse(ShadowReverbControlNative.recording);
        // The controller must see exactly one start and one stop across both users.
        assertEquals(Arrays.asList("created", "started", "stopped"), Tv.karaoke.calls);
    }
}
