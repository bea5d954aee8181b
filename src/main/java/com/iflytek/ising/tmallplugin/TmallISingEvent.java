/*
 * Records the singer for karaoke. prepare takes a reverb reference, start subscribes to
 * TmallAudioRecordNative, and release returns the reference. Little-endian PCM bytes become 16-bit
 * samples for the MicrophoneDataListener. Mixed audio goes to a SingleSoundWriter once
 * setMixOutputFile has run. The isRecording flag, changed by start, pause, resume, stop and
 * release, gates both callbacks, so data that arrives while paused is dropped.
 */
package com.iflytek.ising.tmallplugin;

import android.util.Log;

import com.cmcc.karaoke.plugin.IKaraoke;
import com.cmcc.karaoke.plugin.KaraokeException;
import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;
import com.cmcc.karaoke.utils.ISoundWriter;
import com.cmcc.karaoke.utils.PathUtils;
import com.cmcc.karaoke.utils.SingleSoundWriter;
import com.iflytek.challenge.tmall.TmallAudioRecordNative;

import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * K歌录音功能
 */
public class TmallISingEvent implements IKaraoke {
	private static final boolean DUMP_RAW_DATA = false;
	private BufferedOutputStream bos = null;
	private TmallAudioRecordNative tmallAudioRecordNative = null;
	/**
	 * Reused across callbacks and only ever grown, so it can be longer than the sample count
	 * passed on.
	 */
	short[] dataShort;

	private ISoundWriter mSoundWriter = null;
	private boolean isRecording = false;
	private MicrophoneDataListener mMicrophoneDataListener;

	public TmallISingEvent() {
		tmallAudioRecordNative = TmallAudioRecordNative.getInstance();
	}

	@Override
	public void start() {
		isRecording = true;
		// setMixOutputFile must run before start for the mix writer to start.
		if (mSoundWriter != null) {
			mSoundWriter.start();
		}
		Log.d("TmallPlugin", "tmallAudioRecordNative : start");
		tmallAudioRecordNative.start(new TmallAudioRecordNative.OnRecordDataListener() {
					@Override
					public void onRecordData(byte[] data, int len) {
						if(isRecording()){
							// len is in bytes, so an odd last byte is dropped; e.g. 960 bytes give
							// 480 samples.
							if(dataShort == null || dataShort.length < len / 2)
								dataShort = new short[len / 2];
							
							ByteBuffer.wrap(data, 0, len)
									.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
									.get(dataShort, 0, len / 2);
							if (mMicrophoneDataListener != null) {
								mMicrophoneDataListener.onRecordData(
										dataShort, len / 2);
							}
						}
					}
				});
	}

	@Override
	public void stop() {
		isRecording = false;
		if (mSoundWriter != null) {
			mSoundWriter.stop();
		}
		tmallAudioRecordNative.stop();
	}

	@Override
	public void resume() {
		isRecording = true;
		tmallAudioRecordNative.resume();
	}

	@Override
	public void pause() {
		isRecording = false;
		tmallAudioRecordNative.pause();
	}

	@Override
	public void prepare() throws KaraokeException {
		// A failed start becomes a KaraokeException and takes no reference.
		if (!KaraokeControllerManager.getInstance().start()) {
			throw new KaraokeException();
		}
	}

	@Override
	public void release() {
		// Only clears the flag and drops the reverb reference; stop is what stops the recorder.
		isRecording = false;
		KaraokeControllerManager.getInstance().stop();
	}

	@Override
	public void setMicrophoneDataListener(MicrophoneDataListener listener) {
		mMicrophoneDataListener = listener;
	}

	@Override
	public void setMixOutputFile(String destPath) {
		String tmpPath = PathUtils.getTempPath(destPath);
		// The mix is written as 2 channels at 48000 Hz with 16-bit samples, through a temporary
		// mix.pcm.
		mSoundWriter = new SingleSoundWriter(tmpPath + "mix.pcm", 128000, 2,
				48000,
				16, destPath);
		// The mix listener is set on the TmallAudioRecordNative class, not on this instance's
		// recorder.
		TmallAudioRecordNative
				.setOnMixDataListener(new TmallAudioRecordNative.OnRecordDataListener() {
					@Override
					public void onRecordData(byte[] data, int len) {
						if(isRecording()){
							mSoundWriter.addData(data, len);
						}
					}
				});
	}
	
	public boolean isRecording(){
		return isRecording;
	}

	@Override
	public int getMicrophoneSampleRate() {
		return KaraokeControllerManager.getInstance().getMicphoneSampleRate();
	}

	@Override
	public int getMixSampleRate() {
		return 48000;
	}
}
