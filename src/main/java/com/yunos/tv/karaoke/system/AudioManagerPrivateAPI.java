/*
 * Reads the master volume and its maximum from an AudioManager by looking up public methods by
 * name through reflection and invoking them on the given instance. Both methods return 100 when
 * the lookup, the call or the result type fails.
 */
package com.yunos.tv.karaoke.system;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public class AudioManagerPrivateAPI {

    public static final String TAG = "AudioManagerPrivateAPI";

    public int getMasterVolume(AudioManager am) {
        try {
            Class amclass = am.getClass();
            // getMethod finds only public methods; a missing name throws NoSuchMethodException,
            // which the catch below absorbs.
            Method method = amclass.getMethod("getMasterVolume");
            Object retval = method.invoke(am);

            // A result that is not an Integer, including null, falls through to the default.
            if (retval instanceof Integer) {
                Integer val = (Integer) retval;
                Log.d(TAG, "got Master volume: " + val);
                return val.intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //return 100 if the value could not be read
        return 100;
    }

    public int getMasterVolumeMax(AudioManager am) {
        try {
            Class amclass = am.getClass();
            Method method = amclass.getMethod("getMasterMaxVolume");
            Object retval = method.invoke(am);

            // If both reads fail, both defaults are 100, so the volume is reported as 100 out of
            // 100.
            if (retval instanceof Integer) {
                Integer val = (Integer) retval;
                Log.d(TAG, "got Master Volume Max Value: " + val);
                return val.intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //return 100 if the value could not be read
        return 100;
    }

}
