/*
 * Routes microphone controls to the shared manager. Volume goes straight to the controller, while
 * the listener, reverb and count calls are delegated.
 */
package com.iflytek.ising.tmallplugin;

import com.cmcc.karaoke.plugin.IMicrophone;
import com.cmcc.karaoke.plugin.callback.MicrophoneChangeListener;
import com.yunos.tv.karaoke.KaraokeController;

public class TmallMicophoneController implements IMicrophone {

	@Override
	public void setMicVolume(float vol) {
		// Truncates to an integer percent, e.g. 0.755 gives 75.
		int micVol = (int) (100 * vol);
		KaraokeController controller = KaraokeControllerManager.getInstance()
				.getController();
		if (controller != null) {
			controller.changeVoiceVolume(micVol);// 调节音量
		}
	}

	@Override
	public void setMicrophoneChangeListener(
			MicrophoneChangeListener microphoneChangeListener) {
		KaraokeControllerManager.getInstance().setDeviceChangeListener(
				microphoneChangeListener);
	}

	// 设置麦克风音效
	@Override
	public void setReverbMode(int type) {
		// type is passed on as a reverb offset from the controller's minimum.
		KaraokeControllerManager.getInstance().setReverbValue(type);
	}

	@Override
	public int getMicCount() {

		return KaraokeControllerManager.getInstance().getMicCount();
	}
}
