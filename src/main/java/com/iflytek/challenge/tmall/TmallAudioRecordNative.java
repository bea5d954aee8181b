/*
 * Wraps a native audio recorder library as a lazily created singleton. Audio buffers come in
 * through JNI callbacks, and static fields forward them to two listeners: one for recorded data
 * and one for mixed data. getInstance creates the object and initializes the native side. start
 * sets the record listener and opens the volatile isRecording gate, while pause and resume only
 * flip that gate. stop and release also clear both listeners under their locks before calling
 * native code.
 */
package com.iflytek.challenge.tmall;

import android.util.Log;

public class TmallAudioRecordNative {
	
    private static TmallAudioRecordNative instance;
    
    static final String TAG = "TmallAudioRecordNative";

    private TmallAudioRecordNative() {
    }

    /**
     * Resets the gate before setup so early callbacks are ignored, and reports success when
     * nativeInit returns zero or more.
     */
    private synchronized boolean init() {
    	isRecording = false;
    	int ret = nativeInit();
       	Log.d(TAG, ret + "");
        return ret >= 0;
    }
    
    public synchronized void release() {
    	
        synchronized (recordDataLock) {
            onRecordDataListener = null;
        }
        
        synchronized (mixDataLock) {
            onMixDataListener = null;
        }
        
        nativeRelease();
        Log.d(TAG, "release");

        // Clearing the singleton makes the next getInstance build and initialize a fresh native
        // recorder.
        instance = null; 
    }

    public void start(OnRecordDataListener onRecordDataListener) {
        TmallAudioRecordNative.onRecordDataListener = onRecordDataListener;
    	// The gate opens before nativeStart, so the first native buffers reach the listener.
    	isRecording = true;
        nativeStart();
        Log.d(TAG, "start");
    }

    public void stop() {
    	isRecording = false;
        
        synchronized (recordDataLock) {
            onRecordDataListener = null;
        }
        
        synchronized (mixDataLock) {
            onMixDataListener = null;
        }
        
        nativeStop();
        Log.d(TAG, "stop");
    }

    /**
     * Native recording keeps running; callbacks still arrive but are discarded until resume.
     */
    public void pause() {
        isRecording = false;
        Log.d(TAG, "pause");
    }

    public void resume() {
        isRecording = true;
        Log.d(TAG, "resume");
    }
    
    public static interface OnRecordDataListener {
        void onRecordData(byte[] data, int length);
    }
    
    public static void setOnMixDataListener(OnRecordDataListener onRecordDataListener) {
        TmallAudioRecordNative.onMixDataListener = onRecordDataListener;
    }
    
    private static Object recordDataLock = new Object();
    private static Object mixDataLock = new Object();
    
    // called from jni c code
    public static void onRecordDateReceived(byte[] data, int length) {
        // The volatile gate is read without locking, and the lock keeps stop or release from
        // clearing the listener during delivery.
        if (isRecording) {
	        synchronized (recordDataLock) {
	        	if (onRecordDataListener != null) {
                    onRecordDataListener.onRecordData(data, length);
	        	}
	        }
        }
    }
    
    public static void onMixDateReceived(byte[] data, int length) {
        if (isRecording) {
	        synchronized (mixDataLock) {
	        	if (onMixDataListener != null) {
                    onMixDataListener.onRecordData(data, length);
	        	}
	        }
        }
    }
    
    private static volatile boolean isRecording = false;
    
    private static OnRecordDataListener onRecordDataListener;
    private static OnRecordDataListener onMixDataListener;
    
    static {
        System.loadLibrary("TmallAudioRecordNative");
    }
    
    private native int nativeInit();

    private native void nativeRelease();
    
    private native void nativeStart();
    
    private native void nativeStop();

	/**
	 * Later calls return the same object until release clears it.
	 */
	public static TmallAudioRecordNative getInstance() {
		if (instance == null) {
			instance = new TmallAudioRecordNative();
			instance.init();
			Log.d(TAG, "init");
		}
		return instance;
	}

}
