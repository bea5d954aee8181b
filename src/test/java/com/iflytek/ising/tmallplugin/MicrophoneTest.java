/*
 * Checks TmallMicophoneController against mic plug events raised on the shadow device, and checks
 * that mic volume and reverb mode reach the mixer in the expected form.
 */
package com.iflytek.ising.tmallplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ShadowReverbControlNative;

public class MicrophoneTest extends PluginTestBase {
    /**
     * The host is expected to receive these exact tips for a mic becoming available and for no mic
     * at all.
     */
    private static final String USB_TIP = "您可以使用 麦克风 K歌啦!";
    private static final String NO_MIC_TIP = "您需要插入麦克风才可以K歌哦!";

    private final TmallMicophoneController mic = new TmallMicophoneController();

    @Test
    public void plugEventsSelectTheSourceAndTellTheHost() {
        load();
        List<String> changes = new ArrayList<>();
        ShadowReverbControlNative.plugMic(1, true);
        // The USB mic was plugged before the listener was set, yet exactly one change is expected,
        // so setting the listener reports the current state.
        mic.setMicrophoneChangeListener((available, tips) -> changes.add(available + " " + tips));
        assertEquals(Arrays.asList("true " + USB_TIP), changes);
        assertEquals(1, ShadowReverbControlNative.source);
        assertEquals(1, mic.getMicCount());

        ShadowReverbControlNative.plugMic(2, true);
        // A remote-control mic added beside the USB one leaves USB as the source, while the count
        // goes to 2.
        assertEquals(1, ShadowReverbControlNative.source);
        assertEquals(2, mic.getMicCount());
        ShadowReverbControlNative.plugMic(1, false);
        // Unplugging USB while the remote-control mic stays moves the source to 2 and the count to
        // 1.
        assertEquals(2, ShadowReverbControlNative.source);
        assertEquals(1, mic.getMicCount());

        changes.clear();
        ShadowReverbControlNative.plugMic(2, false);
        // Removing the last mic reports false with the no-mic tip and brings the count to 0.
        assertEquals(Arrays.asList("false " + NO_MIC_TIP), changes);
        assertEquals(0, mic.getMicCount());
    }

    @Test
    public void micVolumeAndReverbModeReachTheMixer() {
        load();
        mic.setMicVolume(0.357f);
        // 0.357 must reach the mixer as 0.35, so the volume is cut to two decimals, not rounded,
        // which would give 0.36.
        assertEquals(0.35f, ShadowReverbControlNative.voiceVolume, 0.0001f);

        ShadowReverbControlNative.effectParamMin = 2;
        ShadowReverbControlNative.effectParamMax = 10;
        mic.setReverbMode(3);
        // With the device range 2 to 10, mode 3 is expected to set the reverb value to 5.
        assertEquals(5, ShadowReverbControlNative.effectParamValue);
        mic.setReverbMode(9);
        mic.setReverbMode(-1);
        // Modes 9 and -1 must leave the value at 5, so modes outside the accepted set change
        // nothing.
        assertEquals(5, ShadowReverbControlNative.effectParamValue);
    }
}
