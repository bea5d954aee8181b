/* Stand-in for the host karaoke app's plug-in API (no registry serves it): only the members that the plug-in uses. */
package com.cmcc.karaoke.plugin.callback;

public interface MicrophoneChangeListener {
    void onMicrophoneChanged(boolean isAvailable, String tips);
}
