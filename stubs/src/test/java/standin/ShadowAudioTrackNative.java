/* Stand-in for the TV's DirectAudio track device: a Robolectric shadow of AudioTrackNative's native methods. */
package standin;

import android.media.AudioFormat;

import com.yunos.tv.karaoke.AudioTrackNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(AudioTrackNative.class)
public class ShadowAudioTrackNative {
    /** The bytes that the device's buffer holds. */
    public static final int DEVICE_BUFFER = 4096;

    public static class Track {
        public final int sampleRate;
        public final int channels;
        final int frameSize;
        public final ByteArrayOutputStream data = new ByteArrayOutputStream();
        /** The last of "started", "paused", "resumed", "stopped", "released". */
        public String state = "created";

        Track(int sampleRate, int channels, int audioFormat) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            frameSize = channels * (audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
        }
    }

    /** The tracks made, a track's id is its index. */
    public static final List<Track> tracks = new ArrayList<>();

    public static void reset() {
        tracks.clear();
    }

    private static int tell(int id, String state) {
        tracks.get(id).state = state;
        return 0;
    }

    @Implementation
    protected int createAudioTrack(int sampleRate, int channel, int audioFormat) {
        if (sampleRate <= 0 || channel < 1 || channel > 2) {
            return -1;
        }
        tracks.add(new Track(sampleRate, channel, audioFormat));
        return tracks.size() - 1;
    }

    @Implementation
    protected int writeDataToTrack(int id, byte[] audioData, int offsetInByte, int sizeInByte) {
        Track track = tracks.get(id);
        if (track.state.equals("released")) {
            return -1;
        }
        track.data.write(audioData, offsetInByte, sizeInByte);
        return sizeInByte;
    }

    @Implementation
    protected int startNative(int id) {
        return tell(id, "started");
    }

    @Implementation
    protected int stopNative(int id) {
        return tell(id, "stopped");
    }

    @Implementation
    protected int pauseNative(int id) {
        return tell(id, "paused");
    }

    @Implementation
    protected int resumeNative(int id) {
        return tell(id, "resumed");
    }

    @Implementation
    protected int releaseNative(int id) {
        return tell(id, "released");
    }

    @Implementation
    protected long positionNative(int id) {
        return tracks.get(id).data.size() / tracks.get(id).frameSize;
    }

    @Implementation
    protected int bufferAvailableNative(int id) {
        return Math.max(0, DEVICE_BUFFER - tracks.get(id).data.size());
    }
}
