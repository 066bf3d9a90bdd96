/*
 * Stand-in for omrecorder.PullTransport (OmRecorder 1.0.x), not the real library: there is no microphone to pull
 * from here, so the transport delivers silence (zero samples) for the time the recording ran.
 */
package omrecorder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Moves audio from an {@link AudioSource} to the recorder's output.
 */
public interface PullTransport {

    /** @return the source and its format */
    AudioSource source();

    /**
     * Writes the PCM data the source produced during the given time.
     *
     * @param out          the recording's output
     * @param elapsedNanos how long the recording ran
     * @return number of bytes written
     * @throws IOException when writing fails
     */
    long transfer(OutputStream out, long elapsedNanos) throws IOException;

    /**
     * The default transport: the source's frames for the elapsed time, silence here.
     */
    class Default implements PullTransport {
        private static final int CHUNK = 4096;

        private final AudioSource audioSource;

        /**
         * @param audioSource source to pull from
         */
        public Default(AudioSource audioSource) {
            this.audioSource = audioSource;
        }

        @Override
        public AudioSource source() {
            return audioSource;
        }

        @Override
        public long transfer(OutputStream out, long elapsedNanos) throws IOException {
            int frameBytes = audioSource.channelCount() * audioSource.bitsPerSample() / 8;
            long frames = elapsedNanos * audioSource.frequency() / 1000000000L;
            long total = frames * frameBytes;
            // 8-bit PCM is unsigned: its silence is 0x80; 16-bit silence is 0.
            byte silence = audioSource.bitsPerSample() == 8 ? (byte) 0x80 : 0;
            byte[] chunk = new byte[CHUNK];
            java.util.Arrays.fill(chunk, silence);
            long left = total;
            while (left > 0) {
                int n = (int) Math.min(CHUNK, left);
                out.write(chunk, 0, n);
                left -= n;
            }
            return total;
        }
    }
}
