/* Stand-in for the TV's DirectAudio mixer device: a Robolectric shadow of ReverbControlNative's native methods. */
package standin;

import com.yunos.tv.karaoke.KaraokeController;
import com.yunos.tv.karaoke.ReverbControlNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(ReverbControlNative.class)
public class ShadowReverbControlNative {
    /** Device state with plain defaults; a test may change the reverb range and the sinks. */
    public static int effectParamMin;
    public static int effectParamMax;
    public static int[] availableSinks;
    public static boolean usbMic;
    public static boolean rcMic;
    /** What the device was told. */
    public static int opened;
    public static int source;
    public static int sink;
    public static int effect;
    public static int effectParamValue;
    public static float voiceVolume;
    public static float musicVolume;
    public static float masterVolume;
    public static boolean recording;
    public static boolean paused;
    private static int nextId;
    private static int openId;
    private static ReverbControlNative open;

    @RealObject private ReverbControlNative realObject;

    public static void reset() {
        effectParamMin = 0;
        effectParamMax = 10;
        availableSinks = new int[] {ReverbControlNative.AUDIO_SINK_HDMI, ReverbControlNative.AUDIO_SINK_AV};
        usbMic = rcMic = recording = paused = false;
        opened = source = sink = effect = effectParamValue = 0;
        voiceVolume = musicVolume = masterVolume = 0;
        openId = -1;
        open = null;
    }

    public static boolean isOpen() {
        return open != null;
    }

    /** Device event: a mic (USB = 1, remote control = 2) is plugged or unplugged. */
    public static void plugMic(int type, boolean plugged) {
        if (type == ReverbControlNative.AUDIO_SOURCE_USB) {
            usbMic = plugged;
        } else {
            rcMic = plugged;
        }
        if (open != null) {
            open.inputDeviceStateChange(type, plugged);
        }
    }

    /** Device event: the mixer fails with this code. */
    public static void mixerError(int code, boolean fatal) {
        int state = recording ? KaraokeController.State.State_Started : KaraokeController.State.State_Idle;
        open.mixerStateChanged(true, state, state, code, fatal);
    }

    /** Recording state changes only on the open device: 0 there, -1 for another id. */
    private static int record(int id, boolean nowRecording, boolean nowPaused) {
        if (id != openId) {
            return -1;
        }
        recording = nowRecording;
        paused = nowPaused;
        return 0;
    }

    @Implementation
    protected int openDevice(int audioSource, int audioSink) {
        opened++;
        open = realObject;
        source = audioSource;
        sink = audioSink;
        openId = nextId++;
        return openId;
    }

    @Implementation
    protected int closeDevice(int id) {
        if (id != openId) {
            return -1;
        }
        open = null;
        openId = -1;
        return 0;
    }

    @Implementation
    protected int startRecord(int id) {
        return record(id, true, false);
    }

    @Implementation
    protected int stopRecord(int id) {
        return record(id, false, false);
    }

    @Implementation
    protected int pauseRecord(int id) {
        return record(id, recording, true);
    }

    @Implementation
    protected int resumeRecord(int id) {
        return record(id, recording, false);
    }

    @Implementation
    protected int changeEffect(int id, int effect) {
        ShadowReverbControlNative.effect = effect;
        return 0;
    }

    @Implementation
    protected int changeVoiceVolume(int id, float volume) {
        voiceVolume = volume;
        return 0;
    }

    @Implementation
    protected int changeMusicVolume(int id, float volume) {
        musicVolume = volume;
        return 0;
    }

    @Implementation
    protected int changeEffectParam(int id, int effectParam, int val) {
        effectParamValue = val;
        return 0;
    }

    @Implementation
    protected int getEffectParamMax(int id, int effectParam) {
        return effectParamMax;
    }

    @Implementation
    protected int getEffectParamMin(int id, int effectParam) {
        return effectParamMin;
    }

    @Implementation
    protected int getEffectParamVal(int id, int effectParam) {
        return effectParamValue;
    }

    @Implementation
    protected int setSource(int id, int audioSource) {
        source = audioSource;
        return 0;
    }

    @Implementation
    protected int setSink(int id, int sinkDevices) {
        sink = sinkDevices;
        return 0;
    }

    @Implementation
    protected boolean isUsbMicAvalible() {
        return usbMic;
    }

    @Implementation
    protected boolean isRcMicAvalible() {
        return rcMic;
    }

    @Implementation
    protected int getCurrentInputType() {
        return source;
    }

    @Implementation
    protected int[] getAvalibleSinkTypeNative(int id) {
        return availableSinks;
    }

    @Implementation
    protected void setMasterVolume(float volume) {
        masterVolume = volume;
    }
}
