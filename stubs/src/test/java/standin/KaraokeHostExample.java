/*
 * Stand-in for the host karaoke app: the start. It does the host's part of a karaoke session on the
 * TV stand-ins and prints what the plug-in hands back. Run: mvn -B test -Dtest=KaraokeHostExample
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;

import com.iflytek.ising.tmallplugin.TmallAppEvent;
import com.iflytek.ising.tmallplugin.TmallAudioTrack;
import com.iflytek.ising.tmallplugin.TmallDeviceStatus;
import com.iflytek.ising.tmallplugin.TmallISingEvent;
import com.iflytek.ising.tmallplugin.TmallMicophoneController;
import com.iflytek.ising.tmallplugin.TmallSinkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KaraokeHostExample {

    /** A 440 Hz tone at 48 kHz, 16-bit little-endian, the given number of samples. */
    private static byte[] tone(int samples) {
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 48000)));
        }
        return pcm.array();
    }

    @Test
    public void run() throws Exception {
        Tv.install();
        Context context = RuntimeEnvironment.getApplication();
        TmallAppEvent plugin = new TmallAppEvent();
        System.out.println("isSupport: " + plugin.isSupport(context));
        plugin.onPluginLoad(context);
        shadowOf(Looper.getMainLooper()).idle();

        new TmallDeviceStatus().setDeviceStatusChangeListener((code, fatal) ->
                System.out.println("device error: code " + code + ", fatal " + fatal));
        TmallMicophoneController mic = new TmallMicophoneController();
        mic.setMicrophoneChangeListener((available, tips) ->
                System.out.println("microphone changed: available " + available + ", " + tips));
        ShadowReverbControlNative.plugMic(1, true);
        System.out.println("mic count: " + mic.getMicCount());
        TmallSinkSettings sinks = new TmallSinkSettings();
        System.out.println("available sinks: " + sinks.getAvailableSinks());
        sinks.setSink(3);

        TmallISingEvent sing = new TmallISingEvent();
        sing.setMicrophoneDataListener((data, length) -> System.out.println("mic data: " + length
                + " samples, first " + Arrays.toString(Arrays.copyOf(data, Math.min(4, length)))));
        File mix = new File(Files.createTempDirectory("karaoke").toFile(), "mix.wav");
        sing.setMixOutputFile(mix.getPath());
        sing.prepare();
        sing.start();

        TmallAudioTrack track = new TmallAudioTrack();
        track.init(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM, 0);
        track.play();
        System.out.println("track write: " + track.write(tone(1920), 0, 3840));
        track.setStereoVolume(0.8f, 0.6f);
        mic.setMicVolume(0.8f);
        mic.setReverbMode(3);

        ShadowTmallAudioRecordNative.hear(tone(480));
        sing.pause();
        sing.resume();
        sing.stop();
        sing.release();
        track.release();
        System.out.println("mix file: " + mix.length() + " bytes");

        ShadowReverbControlNative.mixerError(104, true);
        shadowOf(Looper.getMainLooper()).idle();
        plugin.onPluginUnload();
        System.out.println("plug-in unloaded");
    }
}
