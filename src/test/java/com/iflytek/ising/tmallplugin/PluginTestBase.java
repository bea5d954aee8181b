package com.iflytek.ising.tmallplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.iflytek.challenge.tmall.TmallAudioRecordNative;
import com.yunos.tv.karaoke.KaraokeController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Tv;

/** Each test starts on a fresh TV with no singleton left from an earlier test. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected Context context;
    protected TmallAppEvent plugin = new TmallAppEvent();

    @Before
    public void setUpTv() {
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(KaraokeController.class, "sInstance", null);
        ReflectionHelpers.setStaticField(KaraokeControllerManager.class, "instance", null);
        TmallAudioRecordNative.getInstance().release();
        Tv.install();
    }

    /** The host loads the plug-in; the services connect once the main looper runs. */
    protected void load() {
        plugin.onPluginLoad(context);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
