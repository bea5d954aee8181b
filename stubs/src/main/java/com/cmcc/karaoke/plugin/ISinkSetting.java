/* Stand-in for the host karaoke app's plug-in API (no registry serves it): only the members that the plug-in uses. */
package com.cmcc.karaoke.plugin;

import java.util.Map;

public interface ISinkSetting {
    Map<String, Integer> getAvailableSinks();

    void setSink(int sink);
}
