/* Stand-in for the host karaoke app's plug-in API (no registry serves it): only the members that the plug-in uses. */
package com.cmcc.karaoke.plugin;

import com.cmcc.karaoke.plugin.callback.MicrophoneChangeListener;

public interface IMicrophone {
    void setMicVolume(float vol);

    void setMicrophoneChangeListener(MicrophoneChangeListener microphoneChangeListener);

    void setReverbMode(int type);

    int getMicCount();
}
