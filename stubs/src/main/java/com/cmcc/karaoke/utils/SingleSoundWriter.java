/* Small working replacement for the host karaoke app's utils (no registry serves them). */
package com.cmcc.karaoke.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Collects PCM in a temporary file and, on stop, writes it to destPath as a WAV file. A WAV needs
 * no encoder, so bitRate is kept but not used.
 */
public class SingleSoundWriter implements ISoundWriter {
    private static final String TAG = "SingleSoundWriter";
    private final File tempFile;
    private final int bitRate;
    private final int channels;
    private final int sampleRate;
    private final int bitsPerSample;
    private final String destPath;
    private OutputStream out;

    public SingleSoundWriter(String tempFile, int bitRate, int channels, int sampleRate,
            int bitsPerSample, String destPath) {
        this.tempFile = new File(tempFile);
        this.bitRate = bitRate;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.destPath = destPath;
    }

    @Override
    public void start() {
        try {
            out = new FileOutputStream(tempFile);
        } catch (IOException e) {
            Log.e(TAG, "open " + tempFile, e);
        }
    }

    @Override
    public void addData(byte[] data, int length) {
        try {
            out.write(data, 0, length);
        } catch (IOException e) {
            Log.e(TAG, "write " + tempFile, e);
        }
    }

    @Override
    public void stop() {
        try {
            out.close();
            int dataSize = (int) tempFile.length();
            int blockAlign = channels * bitsPerSample / 8;
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                    .put("fmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) channels).putInt(sampleRate)
                    .putInt(sampleRate * blockAlign).putShort((short) blockAlign)
                    .putShort((short) bitsPerSample).put("data".getBytes()).putInt(dataSize);
            try (OutputStream wav = new FileOutputStream(destPath);
                    InputStream pcm = new FileInputStream(tempFile)) {
                wav.write(header.array());
                byte[] buffer = new byte[8192];
                for (int n; (n = pcm.read(buffer)) > 0; ) {
                    wav.write(buffer, 0, n);
                }
            }
            tempFile.delete();
        } catch (IOException e) {
            Log.e(TAG, "write " + destPath, e);
        }
    }
}
