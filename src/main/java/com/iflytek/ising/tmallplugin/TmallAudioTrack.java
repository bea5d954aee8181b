/*
 * Plays audio through AudioTrackNative while holding one reference on the shared reverb. The
 * constructor takes that reference with the manager's counted start, and release returns it with
 * stop. init must run before play, pause, stop, write or release, since they all use the native
 * track it creates.
 */
package com.iflytek.ising.tmallplugin;

import android.annotation.TargetApi;

import com.cmcc.karaoke.plugin.IAudioTrack;
import com.cmcc.karaoke.utils.AudioTrackChannel;
import com.yunos.tv.karaoke.AudioTrackNative;
import com.yunos.tv.karaoke.KaraokeController;

@TargetApi(9)
public class TmallAudioTrack implements IAudioTrack {

	private AudioTrackNative audioTrackNative;
	private boolean occursError = false;
	private boolean isPaused = false;

	public TmallAudioTrack() {
		// 提前启动混响，并等待500ms以保证之后播放启动成功
		KaraokeControllerManager.getInstance().start();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void init(int streamType, int sampleRateInHz, int channelConfig,
			int audioFormat, int bufferSizeInBytes, int mode, int sessionId) {
		// The requested sample rate is ignored and output always opens at 48000; only the channel
		// count and the format are passed on.
		audioTrackNative = new AudioTrackNative(
				48000,
				AudioTrackChannel.getChannelCount(channelConfig), audioFormat);
	}

	@Override
	public void play() {
		// A play after pause resumes the track instead of starting it again.
		if (isPaused) {
			audioTrackNative.resume();
			isPaused = false;
		} else {
			audioTrackNative.start();
		}
	}

	@Override
	public void pause() {
		audioTrackNative.pause();
		isPaused = true;
	}

	@Override
	public void stop() {
		audioTrackNative.stop();
	}

	@Override
	public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
		int ret = -1;
		// After one native write fails, every later write returns -1 without touching the track.
		if (!occursError) {
			ret = sizeInBytes;
			if (audioTrackNative.write(audioData, offsetInBytes, sizeInBytes) < 0) {
				occursError = true;
				ret = -1; // must return negative value when error occured
			}
		}
		return ret;
	}

	@Override
	public void flush() {

	}

	@Override
	public void release() {
		audioTrackNative.stop();
		audioTrackNative.release();
		 KaraokeControllerManager.getInstance().stop();
	}

	@Override
	public int setStereoVolume(float leftVolume, float rightVolume) {
		KaraokeController controller = KaraokeControllerManager.getInstance().getController();
		if (controller != null){
			// Averages both channels onto a 0 to 100 scale, e.g. 0.5 and 1.0 give 75.
			controller.changeMusicVolume((int)((leftVolume + rightVolume) * 100.0f / 2));
		}
		return 0;
	}

}
