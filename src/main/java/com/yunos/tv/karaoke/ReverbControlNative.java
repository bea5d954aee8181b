/*
 * Java binding for a native mixer library. It loads the library when the class loads and declares
 * native calls, most of which take the device id returned by openDevice. It also holds the
 * device-status and state listener sets. inputDeviceStateChange notifies device listeners at once
 * on the calling thread. mixerStateChanged instead packs its arguments into a StateUpdate and
 * posts it to a main-looper Handler, whose handleMessage delivers it to the state listeners. Each
 * set is guarded by locking on the set itself.
 */
package com.yunos.tv.karaoke;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.List;

/**
 * Implements Handler.Callback so the handler built in the constructor routes its messages to
 * handleMessage.
 */
public class ReverbControlNative implements Handler.Callback{
    public static final int    AUDIO_SOURCE_USB       = 1;
    public static final int    AUDIO_SOURCE_RC        = 2;
    public static final int    AUDIO_SOURCE_MUTED     = 3;

    public static final int    AUDIO_SINK_AV          = 3;
    public static final int    AUDIO_SINK_HDMI        = 2;
    public static final int    AUDIO_SINK_SPDIF       = 5;
    public static final int    AUDIO_SINK_AV_HDMI     = 4;
    public static final int    AUDIO_SINK_AV_HDMI_AUTO= 6;
    /**
     * Alias; both names have the value 6.
     */
    public static final int    AUDIO_SINK_HDMI_AV_AUTO= AUDIO_SINK_AV_HDMI_AUTO;
    static {
        // Runs once at class load. If the library is missing, an UnsatisfiedLinkError is thrown
        // and class initialization fails before any instance exists.
        System.loadLibrary("DirectAudio");
    }
    native int changeEffect(int id, int effect);
    native int startRecord(int id);
    native int stopRecord(int id);
    native int pauseRecord(int id);
    native int resumeRecord(int id);
    native int changeVoiceVolume(int id, float volume);
    native int changeMusicVolume(int id, float volume);
    native int changeEffectParam(int id, int effectParam, int val);
    native int getEffectParamMax(int id, int effectParam);
    native int getEffectParamMin(int id, int effectParam);
    native int getEffectParamVal(int id, int effectParam);
    native int setSource(int id, int audioSource);
    native int setSink(int id, int sinkDevices);
    native int openDevice(int audioSource, int audioSink);
    native int closeDevice(int id);
    native boolean isUsbMicAvalible();
    native boolean isRcMicAvalible();
    native int getCurrentInputType();
    private native int[] getAvalibleSinkTypeNative(int id);
    /**
     * Public wrapper over the private native call; KaraokeController treats a null result as an
     * empty list.
     */
    public  int[] getAvalibleSinkType(int id){
        return getAvalibleSinkTypeNative(id);
    }
    native void setMasterVolume(float volume);
    /**
     * Carries one update from mixerStateChanged to handleMessage; the old state is not kept.
     */
    private class StateUpdate {
        StateUpdate(boolean is_Error, int new_State, int error_Code, boolean is_Fatal){
            isError = is_Error;
            newState = new_State;
            errorCode = error_Code;
            isFatal = is_Fatal;
        }
        boolean isError;
        int     newState;
        int     errorCode;
        boolean isFatal;
    }
    public static final String TAG                  = "ReverbControllerNative";
    private final Context        mContext;
    private HashSet<DeviceStatusListener> listeners;
    private HashSet<KaraokeController.StateListener> stateListeners;
    public ReverbControlNative(Context ctx) {
        mContext           = ctx;
        listeners          = new HashSet<DeviceStatusListener>();
        stateListeners     = new HashSet<KaraokeController.StateListener>();
        mActivityManger    = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The handler uses the main looper, so state listeners run on the main thread whichever
        // thread calls mixerStateChanged.
        mHandler           = new Handler(mContext.getMainLooper(), this);
    }

    void registerDeviceStatusListener(DeviceStatusListener listener){
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void unregisterDeviceStatusListener(DeviceStatusListener listener){
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }
    private final ActivityManager mActivityManger;
    /**
     * Listeners run synchronously on the caller's thread while the set is locked, so a register or
     * unregister call from another thread waits until the loop ends.
     */
    public void inputDeviceStateChange(int sourceType, boolean isPlugin){
        Log.d(TAG, "inputStateChange: sourceType: " + sourceType + " isPlugin: " + isPlugin);
        synchronized (listeners) {
            for (DeviceStatusListener l : listeners) {
                l.onInputDeviceStatusChanged(sourceType, isPlugin);
            }
        }
    }

    void registerStateListener(KaraokeController.StateListener listener){
        synchronized (stateListeners) {
            stateListeners.add(listener);
        }
    }

    void unregisterStateListener(KaraokeController.StateListener listener){
        synchronized (stateListeners) {
            if (stateListeners.contains(listener)) {
                stateListeners.remove(listener);
            }
        }
    }
    private Handler mHandler; // asynchronous operations handler.
    private static final int MSG_ERROR_STATE              = 1;

    /**
     * Logs, then queues the update instead of delivering it inline; a delay of 0 only places the
     * message on the main queue. old_state is neither logged nor passed on.
     */
    public void mixerStateChanged(boolean is_error, int old_state, int new_state, int error_code, boolean is_fatal){
        Log.d(TAG, "mixerStateChanged:  is_error : " + is_error + " new_state " + new_state + " error_code " + error_code);
        StateUpdate s = new StateUpdate(is_error, new_state, error_code, is_fatal);
        Message msg = Message.obtain();
        msg.what    = MSG_ERROR_STATE;
        msg.obj     = s;
        mHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * Each listener gets exactly one callback per update: onError when is_error is set, otherwise
     * onStateChanged.
     */
    private void mixerStateChangedInner(boolean is_error, int new_state, int error_code, boolean is_fatal){
        Log.d(TAG, "mixerStateChanged:  is_error : " + is_error + " new_state " + new_state + " error_code " + error_code);
        synchronized (stateListeners) {
            for (KaraokeController.StateListener l : stateListeners) {
                if(is_error){
                    l.onError(error_code, is_fatal);
                } else {
                    l.onStateChanged(new_state);
                }
            }
        }
    }

    /**
     * Scans the running processes for one with foreground importance whose package list contains
     * this app's package. When none matches, it logs and returns false.
     */
    public boolean isCurrentActivityInFront(){
        String currentPackageName = mContext.getApplicationInfo().packageName;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManger.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
            if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                for(String pkg : appProcess.pkgList){
                    if(TextUtils.equals(pkg, currentPackageName)){
                        return true;
                    }
                }
            }
        }
        Log.i(TAG, "Package "+currentPackageName+" not in front, stop the mixer.");
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what){
        default:
            break;
        case MSG_ERROR_STATE:
            StateUpdate u = (StateUpdate)msg.obj;
            mixerStateChangedInner(u.isError, u.newState, u.errorCode, u.isFatal);
            break;
        }
        return false;
    }
}
