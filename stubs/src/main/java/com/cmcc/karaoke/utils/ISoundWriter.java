/* Small working replacement for the host karaoke app's utils (no registry serves them). */
package com.cmcc.karaoke.utils;

public interface ISoundWriter {
    void start();

    void addData(byte[] data, int length);

    void stop();
}
