/*
 * Reports fixed playback limits whatever the arguments: a 4096-byte minimum buffer, 48000 Hz
 * output and volume from 0.0 to 1.0.
 */
package com.iflytek.ising.tmallplugin;

import com.cmcc.karaoke.plugin.IAudioTrackProfile;

public class TmallAudioTrackProfile implements IAudioTrackProfile {

	@Override
	public int getMinBufferSize(int sampleRateInHz, int channelConfig,
			int audioFormat) {
		return 4096;
	}

	@Override
	public int getNativeOutputSampleRate(int streamType) {
		return 48000;
	}

	@Override
	public float getMaxVolume() {
		return 1.0f;
	}

	@Override
	public float getMinVolume() {
		return 0.0f;
	}
}
