/* Stand-in for the TV: its karaoke property, its ASR and karaoke system services, and the start of its devices. */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.yunos.tv.alitvasr.IAliTVASR;
import com.yunos.tv.karaoke.service.ITvKaraoke;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tv {
    /** The ASR service: remembers the enable flag per package. */
    public static class AsrService extends IAliTVASR.Stub {
        public final Map<String, Boolean> enabled = new HashMap<>();

        @Override
        public void setAliTVASREnable(String packageName, boolean enable) {
            enabled.put(packageName, enable);
        }
    }

    /** The karaoke system service: keeps the order of the calls. */
    public static class KaraokeService extends ITvKaraoke.Stub {
        public final List<String> calls = new ArrayList<>();

        @Override
        public void onReverbCreated() {
            calls.add("created");
        }

        @Override
        public void onReverbStarted() {
            calls.add("started");
        }

        @Override
        public void onReverbStoped() {
            calls.add("stopped");
        }

        @Override
        public void onReverbPaused() {
            calls.add("paused");
        }

        @Override
        public void onReverbResumed() {
            calls.add("resumed");
        }

        @Override
        public void onReverbClosed() {
            calls.add("closed");
        }
    }

    public static AsrService asr;
    public static KaraokeService karaoke;

    /** Switches the TV on: karaoke supported, both services bound by action, devices idle. */
    public static void install() {
        ShadowSystemProperties.override("ro.yunos.pcm_karaoke_support", "true");
        asr = new AsrService();
        karaoke = new KaraokeService();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setComponentNameAndServiceForBindServiceForIntent(new Intent("com.yunos.tv.alitvasr.service"),
                new ComponentName("com.yunos.tv.alitvasr", "AliTVASRService"), asr);
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.yunos.tv.karaoke.service.KaraokeService"),
                new ComponentName("com.yunos.tv.karaoke.service", "KaraokeService"), karaoke);
        ShadowReverbControlNative.reset();
        ShadowAudioTrackNative.reset();
        ShadowTmallAudioRecordNative.reset();
    }
}
