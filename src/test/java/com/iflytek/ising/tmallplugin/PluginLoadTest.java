/*
 * Checks the TmallAppEvent entry point: support follows a TV system property, a repeated load
 * opens the mixer only once, unload closes the mixer and unbinds the services, and mixer errors
 * reach the host only after the main looper runs.
 */
package com.iflytek.ising.tmallplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import standin.ShadowReverbControlNative;
import standin.Tv;

public class PluginLoadTest extends PluginTestBase {

    @Test
    public void isSupportFollowsTheTvProperty() {
        assertTrue(plugin.isSupport(context));
        ShadowSystemProperties.override("ro.yunos.pcm_karaoke_support", "false");
        // The first assert relies on the property default set up before each test; overriding it
        // to "false" must turn support off.
        assertFalse(plugin.isSupport(context));
    }

    @Test
    public void loadOpensTheMixerOnceAndUnloadClosesIt() {
        load();
        load();
        // The second load must not open the device again.
        assertEquals(1, ShadowReverbControlNative.opened);
        assertTrue(ShadowReverbControlNative.isOpen());
        assertEquals(Arrays.asList("created"), Tv.karaoke.calls);

        plugin.onPluginUnload();
        assertFalse(ShadowReverbControlNative.isOpen());
        assertEquals(Arrays.asList("created", "closed"), Tv.karaoke.calls);
        // Unload must also unbind every service connection that load made.
        assertTrue(shadowOf((Application) context).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void mixerErrorReachesTheHostOnTheMainThread() {
        load();
        List<String> errors = new ArrayList<>();
        new TmallDeviceStatus().setDeviceStatusChangeListener((code, fatal) -> errors.add(code + " " + fatal));
        ShadowReverbControlNative.mixerError(104, true);
        // Nothing arrives before idle(), so the error is posted to the main looper rather than
        // passed on in the device's call.
        assertTrue(errors.isEmpty());
        idle();
        assertEquals(Arrays.asList("104 true"), errors);
    }
}
