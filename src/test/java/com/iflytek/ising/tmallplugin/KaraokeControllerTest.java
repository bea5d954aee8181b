/*
 * Checks two paths through KaraokeController: a master-volume broadcast that must reach both
 * registered listeners and the mixer, and an audio-focus loss that must end a running recording.
 */
package com.iflytek.ising.tmallplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.yunos.tv.karaoke.KaraokeController;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.ShadowReverbControlNative;
import standin.Tv;

public class KaraokeControllerTest extends PluginTestBase {

    @Test
    public void masterVolumeBroadcastReachesListenersAndMixer() {
        load();
        List<Float> scales = new ArrayList<>();
        KaraokeController.getInstance(context).registerVolumeChangeListener(scales::add);
        // Volume 40 is expected to become the scale 0.4 for both the listener and the mixer;
        // idle() runs the main looper so that the broadcast is delivered before the asserts.
        context.sendBroadcast(new Intent("android.media.MASTER_VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_MASTER_VOLUME_VALUE", 40));
        idle();
        assertEquals(1, scales.size());
        assertEquals(0.4f, scales.get(0), 0.0001f);
        assertEquals(0.4f, ShadowReverbControlNative.masterVolume, 0.0001f);
    }

    @Test
    public void audioFocusLossStopsRecording() throws Exception {
        load();
        new TmallISingEvent().prepare();
        assertTrue(ShadowReverbControlNative.recording);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Calls the focus listener that prepare registered with AudioManager, as the system does
        // on a permanent loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(ShadowReverbControlNative.recording);
        // After the loss, speech recognition for this package is expected to be enabled again.
        assertEquals(true, Tv.asr.enabled.get(context.getPackageName()));
    }
}
