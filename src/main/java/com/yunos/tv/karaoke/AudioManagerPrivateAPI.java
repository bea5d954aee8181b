/*
 * Reads the master volume and its maximum from an AudioManager by looking up the public methods
 * getMasterVolume and getMasterMaxVolume by name and invoking them through reflection, falling
 * back to 100 if the call fails or returns anything but an Integer.
 */
package com.yunos.tv.karaoke;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public class AudioManagerPrivateAPI {
    public static final String TAG = "AudioManagerPrivateAPI";

    int getMasterVolume(AudioManager am) {
        try {
            Class amclass = am.getClass();
            Method method = amclass.getMethod("getMasterVolume");
            Object retval = method.invoke(am);
            // A null or non-Integer result skips this return and falls through to the default.
            if (retval instanceof Integer) {
                Integer val = (Integer) retval;
                Log.d(TAG, "got Master volume: " + val);
                return val;
            }
        } catch (Exception e) {
            // Any lookup or invocation failure is only printed, and the caller still gets the
            // default.
            e.printStackTrace();
        }
        return 100;
    }

    int getMasterVolumeMax(AudioManager am) {
        try {
            Class amclass = am.getClass();
            Method method = amclass.getMethod("getMasterMaxVolume");
            Object retval = method.invoke(am);
            if (retval instanceof Integer) {
                Integer val = (Integer) retval;
                Log.d(TAG, "got Master Volume Max Value: " + val);
                return val;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;
    }
}
