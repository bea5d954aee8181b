/* Small working replacement for the host karaoke app's utils (no registry serves them). */
package com.cmcc.karaoke.utils;

import java.io.File;

public class PathUtils {
    /**
     * A folder beside destPath for the temporary files of the recording that goes to destPath,
     * created if missing, with a trailing separator.
     */
    public static String getTempPath(String destPath) {
        File dir = new File(new File(destPath).getAbsoluteFile().getParentFile(), "temp");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
