/* Stand-in for the host karaoke app's plug-in API (no registry serves it): only the members that the plug-in uses. */
package com.cmcc.karaoke.plugin;

import android.content.Context;

public interface IPlugin {
    boolean isSupport(Context context);

    void onPluginLoad(Context context);

    void onPluginUnload();
}
