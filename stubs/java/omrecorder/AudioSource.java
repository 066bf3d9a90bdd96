/*
 * Stand-in for omrecorder.AudioSource (OmRecorder 1.0.x), not the real library: there is no microphone here, so an
 * audio source only describes the format the recording is asked for.
 */
package omrecorder;

import android.media.AudioFormat;

/**
 * Where audio comes from and in which format.
 */
public interface AudioSource {

    /** @return samples per second */
    int frequency();

    /** @return 1 (mono) or 2 (stereo) */
    int channelCount();

    /** @return 8 or 16 */
    int bitsPerSample();

    /**
     * A source configured like android.media.AudioRecord.
     */
    class Smart implements AudioSource {
        private final int audioSource;
        private final int frequency;
        private final int channelCount;
        private final int bitsPerSample;

        /**
         * @param audioSource   MediaRecorder.AudioSource constant (e.g. MIC)
         * @param audioEncoding AudioFormat.ENCODING_PCM_16BIT or ENCODING_PCM_8BIT
         * @param channelConfig AudioFormat.CHANNEL_IN_MONO or CHANNEL_IN_STEREO
         * @param frequency     sample rate in Hz
         */
        public Smart(int audioSource, int audioEncoding, int channelConfig, int frequency) {
            this.audioSource = audioSource;
            this.frequency = frequency;
            switch (audioEncoding) {
                case AudioFormat.ENCODING_PCM_16BIT:
                case AudioFormat.ENCODING_DEFAULT:
                    bitsPerSample = 16;
                    break;
                case AudioFormat.ENCODING_PCM_8BIT:
                    bitsPerSample = 8;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported audio encoding: " + audioEncoding);
            }
            switch (channelConfig) {
                case AudioFormat.CHANNEL_IN_MONO:
                case AudioFormat.CHANNEL_IN_DEFAULT:
                    channelCount = 1;
                    break;
                case AudioFormat.CHANNEL_IN_STEREO:
                    channelCount = 2;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported channel config: " + channelConfig);
            }
            if (frequency <= 0) {
                throw new IllegalArgumentException("Invalid sample rate: " + frequency);
            }
        }

        /** @return the MediaRecorder.AudioSource asked for */
        public int audioSource() {
            return audioSource;
        }

        @Override
        public int frequency() {
            return frequency;
        }

        @Override
        public int channelCount() {
            return channelCount;
        }

        @Override
        public int bitsPerSample() {
            return bitsPerSample;
        }
    }
}
