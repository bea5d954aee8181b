/* Stand-in for the TV's recorder device (the TmallAudioRecordNative library): a Robolectric shadow of its native methods. */
package standin;

import com.iflytek.challenge.tmall.TmallAudioRecordNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TmallAudioRecordNative.class)
public class ShadowTmallAudioRecordNative {
    private static boolean started;

    public static void reset() {
        started = false;
    }

    /**
     * Device event: the mic hears this PCM. While started, the library hands it to the recorder's
     * callbacks, and the same bytes as the mix (the stand-in does no mixing).
     */
    public static void hear(byte[] pcm) {
        if (started) {
            TmallAudioRecordNative.onRecordDateReceived(pcm, pcm.length);
            TmallAudioRecordNative.onMixDateReceived(pcm, pcm.length);
        }
    }

    @Implementation
    protected int nativeInit() {
        return 0;
    }

    @Implementation
    protected void nativeStart() {
        started = true;
    }

    @Implementation
    protected void nativeStop() {
        started = false;
    }

    @Implementation
    protected void nativeRelease() {
        started = false;
    }
}
