/* Stand-in for the host karaoke app's plug-in API (no registry serves it): only the members that the plug-in uses. */
package com.cmcc.karaoke.plugin;

import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;

public interface IKaraoke {
    void prepare() throws KaraokeException;

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    void setMicrophoneDataListener(MicrophoneDataListener listener);

    void setMixOutputFile(String destPath);

    int getMicrophoneSampleRate();

    int getMixSampleRate();
}
