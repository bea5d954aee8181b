/* Stand-in for the host karaoke app's plug-in API (no registry serves it): only the members that the plug-in uses. */
package com.cmcc.karaoke.plugin;

public class KaraokeException extends Exception {
    public KaraokeException() {
    }
}
