/*
 * Wraps one KaraokeController in a lazily created singleton that the plugin's other classes share.
 * createController must run first, because it binds the controller, registers the device and state
 * listeners and creates the reverb. Until then, and again after release clears the controller,
 * most methods do nothing or return defaults. Microphone plug events pick the capture source,
 * release the recorder when the source changes and report availability to a
 * MicrophoneChangeListener. start and stop keep a count, so the first holder starts the reverb and
 * the last holder stops it.
 */
package com.iflytek.ising.tmallplugin;

import android.content.Context;
import android.util.Log;

import com.cmcc.karaoke.plugin.callback.DeviceStatusChangeListener;
import com.cmcc.karaoke.plugin.callback.MicrophoneChangeListener;
import com.iflytek.challenge.tmall.TmallAudioRecordNative;
import com.yunos.tv.karaoke.DeviceStatusListener;
import com.yunos.tv.karaoke.KaraokeController;
import com.yunos.tv.karaoke.ReverbControlNative;

import java.util.List;

public class KaraokeControllerManager {
	/**
	 * Set once by getInstance. release clears the controller but not this instance.
	 */
	private static KaraokeControllerManager instance = null;
	private KaraokeController controller;
	Context mContext;
	
	/**
	 * Holds a ReverbControlNative source constant, or MICPHONE_NONE when no microphone is present.
	 * Each plug event compares the old and new values to decide whether to release the recorder.
	 */
	private static final int MICPHONE_NONE = -1;
	private int micphoneDevice = MICPHONE_NONE;
	
	/**
	 * Counts successful start calls that stop has not yet matched. Example: start, start, stop
	 * leaves 1 and the reverb keeps running; a second stop drops it to 0 and calls stopReverb.
	 */
	private int startTimes = 0;
	
	private int micphoneSampleRate = 48000;	// 默认48KHZ采样

	// 静态单例
	public static KaraokeControllerManager getInstance() {
		if (instance == null) {
			instance = new KaraokeControllerManager();
		}
		return instance;
	}

	/**
	 * Controller errors go to the DeviceStatusChangeListener when one is set; state changes are
	 * ignored.
	 */
	private KaraokeController.StateListener stateListener = new KaraokeController.StateListener() {
		@Override
		public void onStateChanged(int state) {
		}

		@Override
		public void onError(int event, boolean recoverable) {
			if (mDeviceChangeLisenter != null) {
				mDeviceChangeLisenter.onError(event, recoverable);
			}
		}
	};

	/**
	 * Runs on every plug or unplug and also directly from setDeviceChangeListener. Its arguments
	 * are only logged; it asks the controller for the current state instead.
	 */
	private DeviceStatusListener deviceStatusListener = new DeviceStatusListener() {

		@Override
		public void onInputDeviceStatusChanged(int deviceType, boolean isPlugin) {
			Log.d("TMALL", "deviceType = " + deviceType + "deviceType = "
					+ isPlugin);
			// 在设备插入或者拔出时，通过这个方法通知报告麦克风的变更信息
			if (mMicChangeLisenter != null) {
				// An event arriving before both a microphone listener and a controller exist is
				// dropped.
				if (controller != null) {
					String tips = "";
					int oldDevice = micphoneDevice;
					boolean isAvailable = false;
					try {// 等待设备状态更新
						// Blocks the calling thread for 100 ms before the availability flags are
						// read.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					// The USB mic wins when both are present.
					if (controller.isExternalUsbMicAvalible()) {
						tips = "您可以使用 麦克风 K歌啦!";
						isAvailable = true;
						micphoneDevice = ReverbControlNative.AUDIO_SOURCE_USB;
						Log.d("TmallPlugin", "UsbMicAvalible");
					} else if (controller.isRcMicAvalible()) {
						// 遥控器麦克风
						tips = "您可以使用 遥控器 K歌啦!";
						isAvailable = true;
						micphoneDevice = ReverbControlNative.AUDIO_SOURCE_RC;
						Log.d("TmallPlugin", "UsbRcMicAvalible");
					} else {
						tips = "您需要插入麦克风才可以K歌哦!";
						micphoneDevice = MICPHONE_NONE;
					}
					// 如果oldDevice和现在的麦克风不一致，释放录音资源
					if (oldDevice != micphoneDevice) {
						TmallAudioRecordNative.getInstance().release();// 释放上一个麦克风的资源
						Log.d("TmallPlugin", "old != micphoneDevice");
					}
					if (isAvailable) {
						TmallAudioRecordNative.getInstance(); // 获取录音实例
						setSource(micphoneDevice); // 设置收音设备
						Log.d("TmallPlugin", "setSource :" + micphoneDevice);
					}
					// The listener gets availability and a user-facing prompt even when the device
					// did not change.
					mMicChangeLisenter.onMicrophoneChanged(isAvailable, tips);
				}
			}
		}
	};

	/**
	 * Only the first call binds the controller; later calls return it and ignore the new context.
	 */
	public KaraokeController createController(Context context) {
		if (controller == null) {
			controller = KaraokeController.getInstance(context);
			mContext = context.getApplicationContext();
            controller.registerDeviceStatusListener(deviceStatusListener);
            controller.registerControllerStateChangeListener(stateListener);
            controller.createReverb();
            Log.d("TmallPlugin", "createController");
		}
		return controller;
	}
	 /**
     *  获取有效的麦克风数量
     */
    public int getMicCount(){
    	int micCount = 0;
    	if (null != controller) {
			if (controller.isExternalUsbMicAvalible()) {
				micCount++;
			} 
			if (controller.isRcMicAvalible()) {
				micCount++;
			}
		}
    	return micCount;
    }
	
	/**
     * 获得麦克风采样率
     */
	public int getMicphoneSampleRate() {
		return micphoneSampleRate;
	}
	
	/*
	 * 设置麦克风数据收集的设备
	 */
	private void setSource(int device) {
		if (controller != null) {
			controller.setSource(device);
			micphoneSampleRate = 48000;
		}
	}
	
	public KaraokeController getController() {
		return controller;
	}

	public void release() {
		releaseHandle();
	}

	private void releaseHandle(){
		Log.d("TmallPlugin", "releaseHandle :");
		releaseReverb();
		controller = null;
	}
	
	
	/**
	 * Only the device listener is unregistered. An exception from closeDevice is swallowed so it
	 * does not propagate out of release.
	 */
	private void releaseReverb() {
		if (controller != null) {
			TmallAudioRecordNative.getInstance().release();
			controller.unregisterDeviceStatusListener(deviceStatusListener);
			try {
				controller.closeDevice();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A false result from startReverb leaves the count unchanged. Without a controller the call
	 * still succeeds and counts, e.g. startTimes goes from 0 to 1 with no reverb started.
	 */
	public boolean start() {
		boolean ret = true;
		if (startTimes == 0 && controller != null) {
			ret = controller.startReverb();
		}
		if (ret) {
			startTimes++;
		}
		Log.d("TmallPlugin", "start :ret : " + ret + " startTimes:" + startTimes);
		return ret;
	}

	public void stop() {
		stopHandle();
	}
	
	private boolean stopHandle() {
		// A start that failed took no reference, so its stop has none to drop.
		if (startTimes == 0) {
			return true;
		}
		startTimes--;
		boolean ret = true;
		if (startTimes == 0 && controller != null) {
			ret = controller.stopReverb();
		}
		Log.d("TmallPlugin", "stopHandle :" + "ret : " + ret + " startTimes:" + startTimes);
		return ret;
	}

	public void pause() {
		pauseHandle();
	}

	/**
	 * pause and resume are not counted, so one holder's pause affects every holder.
	 */
	private boolean pauseHandle() {
		boolean ret = true;
		if (controller != null) {
			ret = controller.pauseReverb();
		}
		return ret;
	}

	public void resume() {
		if (controller != null) {
			controller.resumeReverb();
		}
	}
	
	/**
	 * 设置输出设备
	 */
	public void setSink(int ouputDevice) {
		Log.d("TmallPlugin", "set sink" + ouputDevice);
		if (controller != null) {
			controller.setSink(ouputDevice);
		}
	}
	/**
	 * 获取可用的输出设备
	 */
	public List<Integer> getAvalibleSinkType() {
		// Returns null rather than an empty list when there is no controller.
		return controller == null ? null :controller.getAvalibleSinkType();
	}
	
	private MicrophoneChangeListener mMicChangeLisenter;
	/**
	 * 设置设备变化回调函数
	 */
	public void setDeviceChangeListener(MicrophoneChangeListener lisenter) {
		// Without a controller the listener is not stored.
		if (controller != null) {
			mMicChangeLisenter = lisenter;
			/*
			 * 在注册回调函数时立即通知当前麦克风状态
			 */
			deviceStatusListener
					.onInputDeviceStatusChanged(
							ReverbControlNative.AUDIO_SOURCE_USB,
							controller
									.isExternalUsbMicAvalible());
		}
	}

	/**
	 * 设置混响Value值
	 */
	public void setReverbValue(int value) {
		// value is an offset from the reverb minimum. Example: with min 5 and max 15, value 3 sets
		// 8, while value 11 (16) is ignored.
		if(value >= 0 ) {
			if (controller != null) {
				int setValue = value + getEffectParamMin();
				if (setValue <= getEffectParamMax()) {
	                controller.changeEffectParam(KaraokeController.kEffectParamReverb, setValue);
	            }
			}
		}
	}
	
	/**
	 * Falls back to 0 if the controller throws, including when there is no controller.
	 */
	private int getEffectParamMin() {
		int min = 0;
        try {
            min = controller.getEffectParamMin(KaraokeController.kEffectParamReverb);
        } catch (Exception e) {
        }
        return min;
    }

    /**
     * Falls back to 10 if the controller throws.
     */
    private int getEffectParamMax() {
		int max = 10;
    	try {
            max = controller.getEffectParamMax(KaraokeController.kEffectParamReverb);
        } catch(Exception e) {
        }
        return max;
    }
	

	private DeviceStatusChangeListener mDeviceChangeLisenter;

	public void setDeviceStatusChangeListener(
			DeviceStatusChangeListener deviceStatusChangeListener) {
		mDeviceChangeLisenter = deviceStatusChangeListener;
	}
}
