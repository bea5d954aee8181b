/*
 * Singleton front end for a karaoke mic-to-speaker reverb path. It opens a native device through
 * ReverbControlNative, keeps the id it returns, and passes that id to the later native calls. A
 * session runs createReverb, then startReverb, optionally pauseReverb and resumeReverb, then
 * stopReverb and closeDevice. createReverb also binds the ASR and karaoke services and registers a
 * master-volume receiver, and closeDevice releases all three. Starting takes audio focus, clears
 * the system sound-effects setting and switches ASR off, and stopping reverses these. The karaoke
 * service hears of each lifecycle step whenever it is connected, and master volume changes reach
 * both the volume listeners and the native layer.
 */
package com.yunos.tv.karaoke;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.tv.alitvasr.IAliTVASR;
import com.yunos.tv.karaoke.service.ITvKaraoke;
import com.yunos.tv.karaoke.system.AudioManagerPrivateAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements the focus listener so startReverb can pass itself to requestAudioFocus, and so a
 * permanent focus loss can stop the session.
 */
public final class KaraokeController implements AudioManager.OnAudioFocusChangeListener{

    /**
     * Values for changeReverbType; they reach the native changeEffect unchanged.
     */
    public static final int kReverbKTV              = 0;
    public static final int kReverbConcert          = 1;
    public static final int kReverbStudio           = 2;

    /**
     * Effect parameter id for changeEffectParam and the getEffectParam queries; it is the only id
     * getAvalibleEffectParam lists.
     */
    public static final int kEffectParamReverb       = 1;

    /**
     * startReverb compares the native startRecord result with Error_Success, so only 0 counts as
     * success there.
     */
    public static class Error{
        public static final int Error_Success                 = 0;
        public static final int Error_InputDeviceNotAvalible  = 101;
        public static final int Error_InputDeviceOpenFailed   = 102;
        public static final int Error_InputDeviceReadFailed   = 103;
        public static final int Error_OutputDevicePlayFailed  = 104;
        public static final int Error_OutputDeviceNotAvalible = 201;
    }

    /**
     * State codes for StateListener.onStateChanged; the values jump from 0x04 to 0x06.
     */
    public static class State{
        public static final int State_Idle                    = 0x01;
        public static final int State_Started                 = 0x02;
        public static final int State_Pause                   = 0x03;
        public static final int State_Resume                  = 0x04;
        public static final int State_Stoped                  = 0x06;
    }
    private static final String TAG                           = "KaraokeController";

    private final AudioManagerPrivateAPI audioManagerPrivateAPI = new AudioManagerPrivateAPI();

    private ReverbControlNative mReverbControlNative;
    private static KaraokeController sInstance                = null;
    /**
     * Private, so instances come only from getInstance. Master volume and its maximum are read
     * once here. The maximum is never reread, while setupAudioVolume refreshes the current value.
     */
    private KaraokeController(Context context){
        mReverbControlNative  = new ReverbControlNative(context);
        mAudioManager         = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMusicVolume = 1.0f;
        mVoiceVolume = 1.0f;
        mContext     = context;
        mVolumeListeners = new HashSet<VolumeChangeListener>();
        mMasterVolume = audioManagerPrivateAPI.getMasterVolume(mAudioManager);
        mMasterVolumeMax = audioManagerPrivateAPI.getMasterVolumeMax(mAudioManager);
    }

    /**
     * Lazily creates the single instance under a class lock. The context from the first call is
     * kept for the instance's lifetime, and ctx on later calls is ignored.
     */
    public static KaraokeController getInstance(Context ctx){
        if(sInstance == null){
            synchronized(KaraokeController.class){
                if(sInstance == null){
                    sInstance = new KaraokeController(ctx);
                }
            }
        }
        return sInstance;
    }

    private final Context         mContext;
    /**
     * True between a successful startReverb and stopReverb. It gates start, stop, pause and
     * resume, so a repeated start or an unstarted stop does nothing.
     */
    private boolean               mStarted                   = false;
    /**
     * Sound-effects setting saved by disableSoundEffect, so that resumeSoundEffect can restore it.
     */
    private int                   mSoundEffectEnabled        = 0;
    private AudioManager          mAudioManager;
    private BroadcastReceiver     mVolumeReceiver;
    private ITvKaraoke            mKaraokeService;
    private ServiceConnection     systemServiceConnection;
    /**
     * Binding is asynchronous, so mKaraokeService stays null until onServiceConnected runs. That
     * is why every use of it is null-checked. onReverbCreated is sent from the connect callback,
     * not from createReverb. Each call builds a new connection object and unbinds the one before;
     * closeDevice unbinds the last.
     */
    private void setupServiceConnect() {
        if (systemServiceConnection != null) {
            mContext.unbindService(systemServiceConnection);
        }
        systemServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "service connected.");
                mKaraokeService = ITvKaraoke.Stub.asInterface(service);

                try {
                    mKaraokeService.onReverbCreated();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "service disconnected.");
                mKaraokeService = null;
            }
        };
        Intent aidlIntent = new Intent("com.yunos.tv.karaoke.service.KaraokeService");
        boolean ret =  mContext.bindService(aidlIntent, systemServiceConnection, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "binder karaoke service return: " + ret);
    }

    private static final String EXTRA_MASTER_VOLUME_MUTED = "android.media.EXTRA_MASTER_VOLUME_MUTED";
    private static final String EXTRA_MASTER_VOLUME_VALUE = "android.media.EXTRA_MASTER_VOLUME_VALUE";
    private static final String EXTRA_PREV_MASTER_VOLUME_VALUE = "android.media.EXTRA_PREV_MASTER_VOLUME_VALUE";

    private int                 mMasterVolume;
    private int                 mMasterVolumeMax;
    /**
     * Current master volume as a fraction of the maximum; for example, 30 of 100 gives 0.3.
     * Because the division is in float, a maximum of 0 yields NaN or Infinity rather than an
     * exception.
     */
    private float masterVolumeScale(){
        return (float)mMasterVolume/mMasterVolumeMax;
    }

    public int getCurrentMasterVolume() {
        return mMasterVolume;
    }
    public int getMasterVolumeMax(){
        return mMasterVolumeMax;
    }
    public float getCurrentMasterVolumeScale() {
        return masterVolumeScale();
    }

    public interface VolumeChangeListener{
        public void onMasterVolumeChanged(float scale);
    }
    /**
     * Notified from the volume broadcast receiver; the HashSet drops a listener registered twice.
     */
    private HashSet<VolumeChangeListener> mVolumeListeners;

    /**
     * Refreshes the cached volume before registering, so onStartReverb and the listeners start
     * from the value at session creation. The receiver reads the new value from the broadcast
     * extra, falling back to the maximum (scale 1.0) when the extra is missing. It notifies the
     * listeners before pushing the scale to the native mixer.
     */
    private void setupAudioVolume(){
        IntentFilter filter = new IntentFilter();
        mMasterVolume = audioManagerPrivateAPI.getMasterVolume(mAudioManager);

        Log.i(TAG, "volume init value: " + masterVolumeScale());
        filter.addAction("android.media.MASTER_VOLUME_CHANGED_ACTION");
        mVolumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mMasterVolume = intent.getIntExtra(EXTRA_MASTER_VOLUME_VALUE, mMasterVolumeMax);
                Log.d(TAG, "master volume changed: new value: " + mMasterVolume + " max " + mMasterVolumeMax);
                for(VolumeChangeListener l : mVolumeListeners){
                    l.onMasterVolumeChanged(masterVolumeScale());
                }
                mReverbControlNative.setMasterVolume(masterVolumeScale());
            }
        };

        mContext.registerReceiver(mVolumeReceiver, filter);
    }

    /**
     * Reads the system sound-effects setting, giving 0 when it is unset.
     */
    private int getSoundEffectEnabled(){
        return Settings.System.getInt(mContext.getApplicationContext().getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
    }

    private void setSoundEffectEnabled(int val){
        Settings.System.putInt(mContext.getApplicationContext().getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, val);
    }

    /**
     * Saves the current setting before clearing it, so resumeSoundEffect knows what to restore. It
     * writes only when the saved value is non-zero, and it always returns 0.
     */
    private int disableSoundEffect(){
        mSoundEffectEnabled = getSoundEffectEnabled();
        if(mSoundEffectEnabled != 0){
            setSoundEffectEnabled(0);
            Log.d(TAG, "disable sound effect: was enabled: " + mSoundEffectEnabled + " new value: 0");
        }
        return 0;
    }

    /**
     * Restores the setting only when the saved value is 1; a saved 0 leaves the setting as it is.
     */
    private void resumeSoundEffect(){
        if(mSoundEffectEnabled == 1){
            setSoundEffectEnabled(mSoundEffectEnabled);
            Log.d(TAG, "resume sound effect: new value: " + mSoundEffectEnabled);
        }
    }

    /**
     * Unregisters the receiver from setupAudioVolume; it is skipped when createReverb never ran.
     */
    private void releaseAudioVolume(){
        if(mVolumeReceiver != null){
            mContext.unregisterReceiver(mVolumeReceiver);
        }
    }

    /**
     * Reads the support property with a default of "false"; only the exact string "true" counts as
     * supported.
     */
    public static boolean isSupported(Context context){
        String supported = SystemPropertiesReflection.get(context, "ro.yunos.pcm_karaoke_support", "false");
        Log.d(TAG, "Hardware isSupported return : " + supported);
        return TextUtils.equals(supported, "true");
    }

    /**
     * Set only once the ASR binding connects. enableASR checks it for null because binding is
     * asynchronous.
     */
    private IAliTVASR  mAsrControl;
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("ServiceConnection", "onServiceConnected() called");
            mAsrControl = IAliTVASR.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
        }
    };

    /**
     * Bound in createReverb and unbound in closeDevice, both times with the same conn object.
     */
    private void connectASRService(){
        Intent intent = new Intent("com.yunos.tv.alitvasr.service");
        boolean ret = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "bindService return: " + ret);
    }

    private void disconnectASRService(){
        mContext.unbindService(conn);
    }

    private int mSource;
    private int mSink;
    /**
     * Native device id from openDevice. It is -1 until createReverb runs, and negative if opening
     * failed.
     */
    private int mRecorderId = -1;
    /**
     * Before a device exists, the source is only stored and later passed to openDevice; afterwards
     * it is also applied to the open device.
     */
    public void setSource(int audioSource){
        mSource = audioSource;
        if(mRecorderId != -1)
            mReverbControlNative.setSource(mRecorderId, audioSource);
    }
    /**
     * Same pattern as setSource, for the output sink.
     */
    public void setSink(int audioSink){
        mSink = audioSink;
        if(mRecorderId != -1)
            mReverbControlNative.setSink(mRecorderId, audioSink);
    }
    /**
     * Copies the native int array into a list; a null array gives an empty list.
     */
    public List<Integer> getAvalibleSinkType(){
        List<Integer> list = new ArrayList<Integer>();
        int[] sinkTypes = mReverbControlNative.getAvalibleSinkType(mRecorderId);
        if(sinkTypes != null){
            for(int type : sinkTypes ){
                list.add(type);
            }
        }
        return list;
    }

    /**
     * Must run before startReverb, because the device id it stores is used by the later native
     * calls and the service bindings complete asynchronously. Returns true when openDevice yields
     * an id of 0 or more.
     */
    public boolean createReverb(){
        connectASRService();
        setupAudioVolume();
        setupServiceConnect();
        mRecorderId = mReverbControlNative.openDevice(mSource, mSink);
        return mRecorderId >= 0;
    }

    /**
     * Runs only after native startRecord succeeds. It pushes the current master volume scale so
     * the mixer starts at the system level.
     */
    public void onStartReverb(){
        disableSoundEffect();
        enableASR(false);
        mReverbControlNative.setMasterVolume(masterVolumeScale());
    }

    /**
     * enable is passed unchanged to the ASR service. While the binding is not yet connected, the
     * request is only logged and then lost.
     */
    private void enableASR(boolean enable){
        try {
            if(enable){
                Log.i(TAG, "Going to disable ASR because RC mic is input now.");
            } else {
                Log.i(TAG, "Going to enable ASR because RC mic is not input now.");
            }

            if(mAsrControl != null){
                mAsrControl.setAliTVASREnable(mContext.getPackageName(), enable);
            } else {
                Log.e(TAG, "mAsrControl is null, can control asr to " + enable);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes onStartReverb in reverse order: it turns ASR back on, restores sound effects, then
     * tells the karaoke service.
     */
    public void onStopReverb(){
        enableASR(true);
        resumeSoundEffect();
        karaokeServiceOnStop();
    }

    private void karaokeServiceOnStop (){
        if(mKaraokeService != null){
            try {
                mKaraokeService.onReverbStoped();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true at once when a session has already started. Otherwise it needs granted
     * music-stream focus, then notifies the karaoke service, then starts native recording. If
     * native start fails, it sends onReverbStoped to balance the onReverbStarted already sent, and
     * returns false.
     */
    public boolean startReverb(){
        boolean ret = true;
        if(!mStarted){
            int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                ret =  false;
            } else {
                // false only when the service call threw. A missing service still counts as
                // prepared, and karaokeServiceOnStop then does nothing.
                boolean prepared = preStartReverb();
                if (mReverbControlNative.startRecord(mRecorderId) == Error.Error_Success){
                    onStartReverb();
                    mStarted = true;
                } else {
                    if(prepared){
                        karaokeServiceOnStop();
                    }
                    ret = false;
                }
            }
        }
        return ret;
    }

    private boolean preStartReverb(){
        if(mKaraokeService != null){
            try {
                mKaraokeService.onReverbStarted();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the Java-side teardown and releases focus before stopping native recording. The native
     * result is not checked, so true only means that a started session was ended.
     */
    public boolean stopReverb(){
        boolean ret = false;
        if(mStarted){
            onStopReverb();
            mAudioManager.abandonAudioFocus(this);
            mReverbControlNative.stopRecord(mRecorderId);
            mStarted = false;
            ret = true;
        }
        return ret;
    }

    /**
     * Pausing releases audio focus and notifies the service before the native pause, and returns
     * true only when pauseRecord returns 0. mStarted stays true, so stopReverb still works after a
     * pause.
     */
    public boolean pauseReverb(){
        boolean ret =false;
        if(mStarted){
            onPauseReverb();
            if(mReverbControlNative.pauseRecord(mRecorderId) == 0){
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Notifies the service before the native resume, and returns true only when resumeRecord
     * returns 0.
     */
    public boolean resumeReverb(){
        boolean ret =false;
        if(mStarted){
            onResumeReverb();
            if(mReverbControlNative.resumeRecord(mRecorderId) == 0){
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Ends what createReverb set up. It unbinds ASR and drops the volume receiver. It then sends
     * onReverbClosed while the karaoke service is still bound, unbinds it, and clears the
     * reference so later null checks skip it. Returns true only when the device id is 0 or more
     * and the native close returns 0.
     */
    public boolean closeDevice(){
        boolean ret = false;
        disconnectASRService();
        releaseAudioVolume();
        if(mKaraokeService != null){
            try {
                mKaraokeService.onReverbClosed();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if(systemServiceConnection != null){
            mContext.unbindService(systemServiceConnection);
            systemServiceConnection = null;
            mKaraokeService = null;
        }
        if(mRecorderId >= 0 && mReverbControlNative.closeDevice(mRecorderId) == 0){
            ret = true;
        }
        return ret;
    }

    private void onResumeReverb(){
        if(mKaraokeService != null){
            try {
                mKaraokeService.onReverbResumed();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void onPauseReverb(){
        mAudioManager.abandonAudioFocus(this);
        if(mKaraokeService != null){
            try {
                mKaraokeService.onReverbPaused();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private float mMusicVolume;
    private float mVoiceVolume;
    /**
     * Clamps to 0..100 and divides by 100: 150 gives 1.0, -5 gives 0.0 and 45 gives 0.45.
     */
    private float percentToScale(int percent){
        return Math.max(0, Math.min(percent, 100)) / 100.0f;
    }
    /**
     * Stores the clamped scale and forwards it with the current device id; changeMusicVolume below
     * does the same for music.
     */
    public void changeVoiceVolume(int percent){
        mVoiceVolume = percentToScale(percent);
        mReverbControlNative.changeVoiceVolume(mRecorderId, mVoiceVolume);
    }
    public void changeMusicVolume(int percent){
        mMusicVolume = percentToScale(percent);
        mReverbControlNative.changeMusicVolume(mRecorderId, mMusicVolume);
    }

    public int getAudioSource(){
        return mReverbControlNative.getCurrentInputType();
    }

    public boolean isExternalUsbMicAvalible(){
        return mReverbControlNative.isUsbMicAvalible();
    }
    public boolean isRcMicAvalible(){
        return mReverbControlNative.isRcMicAvalible();
    }

    /**
     * Takes one of the kReverb constants and returns the native result code.
     */
    public int changeReverbType(int effect){
        return mReverbControlNative.changeEffect(mRecorderId, effect);
    }

    public int changeEffectParam(int type, int val){
        return mReverbControlNative.changeEffectParam(mRecorderId, type, val);
    }
    /**
     * Range and current value come from the native layer for the current device id.
     */
    public int getEffectParamMax(int effectParam) throws IllegalArgumentException{
        return mReverbControlNative.getEffectParamMax(mRecorderId, effectParam);
    }
    public int getEffectParamMin(int effectParam) throws IllegalArgumentException{
        return mReverbControlNative.getEffectParamMin(mRecorderId, effectParam);
    }
    public int getEffectParamValue(int effectParam) throws IllegalArgumentException{
        return mReverbControlNative.getEffectParamVal(mRecorderId, effectParam);
    }
    /**
     * Fixed list whose only entry is kEffectParamReverb.
     */
    public List<Integer> getAvalibleEffectParam(){
        ArrayList<Integer> r = new ArrayList<Integer>();
        r.add(kEffectParamReverb);
        return r;
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.i(TAG, "audio focus changed: " + focusChange);
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            Log.i(TAG, "com.yunos.tv.karaoke.audio focus got");
            break;

        case AudioManager.AUDIOFOCUS_LOSS:
            Log.i(TAG, "Audio Focus lost, going to stop record.");
            stopReverb();
            // falls through to log the change
        default:
            Log.i(TAG, "Audio Focus change: " + focusChange);
            break;
        }
    }
    /**
     * Device and state listeners are held by ReverbControlNative; only volume listeners are kept
     * here.
     */
    public void registerDeviceStatusListener(DeviceStatusListener listener){
        mReverbControlNative.registerDeviceStatusListener(listener);
    }
    public void unregisterDeviceStatusListener(DeviceStatusListener listener){
        mReverbControlNative.unregisterDeviceStatusListener(listener);
    }
    public static interface StateListener{
        public void onStateChanged(int newState);
        public void onError(int errorCode, boolean fatal);
    }
    public void registerControllerStateChangeListener(StateListener listener){
        mReverbControlNative.registerStateListener(listener);
    }
    public void unregisterControllerStatusListener(StateListener listener){
        mReverbControlNative.unregisterStateListener(listener);
    }

    public void registerVolumeChangeListener(VolumeChangeListener listener){
        mVolumeListeners.add(listener);
    }
    public void unregisterVolumeChangeListener(VolumeChangeListener listener){
        // remove alone gives the same result; the contains check only skips a call that would
        // change nothing.
        if(mVolumeListeners.contains(listener)){
            mVolumeListeners.remove(listener);
        }
    }
}
