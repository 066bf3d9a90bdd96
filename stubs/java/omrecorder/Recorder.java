/*
 * Stand-in for omrecorder.Recorder (OmRecorder 1.0.x), not the real library: only the members the app calls.
 */
package omrecorder;

/**
 * A recording into a file.
 */
public interface Recorder {

    /** Starts recording (creates the file). */
    void startRecording();

    /** Stops recording and completes the file. */
    void stopRecording();
}
