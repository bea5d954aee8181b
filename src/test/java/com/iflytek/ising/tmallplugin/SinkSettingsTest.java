/*
 * Checks that TmallSinkSettings labels the sinks it knows, and falls back to the first available
 * sink when asked for one that is not available.
 */
package com.iflytek.ising.tmallplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import standin.ShadowReverbControlNative;

public class SinkSettingsTest extends PluginTestBase {

    @Test
    public void labelsKnownSinksAndFallsBackToTheFirst() {
        load();
        ShadowReverbControlNative.availableSinks = new int[] {2, 3, 5, 6};
        TmallSinkSettings sinks = new TmallSinkSettings();
        Map<String, Integer> expected = new HashMap<>();
        expected.put("HDMI(电视输出)", 2);
        expected.put("AV(音响输出)", 3);
        expected.put("AUTO(自动选择)", 6);
        // Of sinks 2, 3, 5 and 6, sink 5 is missing from the map, so a sink without a label is
        // left out.
        assertEquals(expected, sinks.getAvailableSinks());

        sinks.setSink(6);
        assertEquals(6, ShadowReverbControlNative.sink);
        sinks.setSink(4);
        // Sink 4 is not available, so the first available sink, 2, is set.
        assertEquals(2, ShadowReverbControlNative.sink);
    }
}
