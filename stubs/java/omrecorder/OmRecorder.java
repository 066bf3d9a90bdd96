/*
 * Stand-in for omrecorder.OmRecorder (OmRecorder 1.0.x), not the real library: there is no microphone here, so the
 * WAV recorder writes a valid WAV file in the source's format whose length is the time between startRecording and
 * stopRecording, filled with silence.
 */
package omrecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Factory of recorders.
 */
public final class OmRecorder {

    private OmRecorder() {
    }

    /**
     * A recorder writing a PCM WAV file.
     *
     * @param pullTransport where the audio comes from
     * @param file          the WAV file to write
     * @return the recorder
     */
    public static Recorder wav(PullTransport pullTransport, File file) {
        return new Wav(pullTransport, file);
    }

    /**
     * WAV recorder: a 44-byte RIFF header followed by the PCM data.
     */
    private static final class Wav implements Recorder {
        private static final int HEADER_SIZE = 44;

        private final PullTransport pullTransport;
        private final File file;
        private long startNanos;
        private boolean recording;

        Wav(PullTransport pullTransport, File file) {
            this.pullTransport = pullTransport;
            this.file = file;
        }

        @Override
        public synchronized void startRecording() {
            if (recording) {
                return;
            }
            try {
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create " + parent);
                }
                writeFile(0);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start recording to " + file, e);
            }
            startNanos = System.nanoTime();
            recording = true;
        }

        @Override
        public synchronized void stopRecording() {
            if (!recording) {
                return;
            }
            recording = false;
            try {
                writeFile(System.nanoTime() - startNanos);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot finish recording to " + file, e);
            }
        }

        /** Writes the header and the data pulled for the elapsed time, then sets the sizes in the header. */
        private void writeFile(long elapsedNanos) throws IOException {
            long dataSize;
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                out.write(new byte[HEADER_SIZE]);
                dataSize = pullTransport.transfer(out, elapsedNanos);
            } finally {
                out.close();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                raf.seek(0);
                raf.write(header(pullTransport.source(), dataSize));
            } finally {
                raf.close();
            }
        }

        private static byte[] header(AudioSource source, long dataSize) {
            int channels = source.channelCount();
            int rate = source.frequency();
            int bits = source.bitsPerSample();
            int blockAlign = channels * bits / 8;
            int byteRate = rate * blockAlign;
            byte[] h = new byte[HEADER_SIZE];
            ascii(h, 0, "RIFF");
            int32(h, 4, 36 + dataSize);
            ascii(h, 8, "WAVE");
            ascii(h, 12, "fmt ");
            int32(h, 16, 16);           // fmt chunk size
            int16(h, 20, 1);            // PCM
            int16(h, 22, channels);
            int32(h, 24, rate);
            int32(h, 28, byteRate);
            int16(h, 32, blockAlign);
            int16(h, 34, bits);
            ascii(h, 36, "data");
            int32(h, 40, dataSize);
            return h;
        }

        private static void ascii(byte[] b, int off, String s) {
            for (int i = 0; i < s.length(); i++) {
                b[off + i] = (byte) s.charAt(i);
            }
        }

        private static void int16(byte[] b, int off, int v) {
            b[off] = (byte) v;
            b[off + 1] = (byte) (v >> 8);
        }

        private static void int32(byte[] b, int off, long v) {
            b[off] = (byte) v;
            b[off + 1] = (byte) (v >> 8);
            b[off + 2] = (byte) (v >> 16);
            b[off + 3] = (byte) (v >> 24);
        }
    }
}
