/*
 * Press-and-hold recorder for a greeting message. Holding the start/stop control for half a second
 * starts a 16-bit mono 8 kHz WAV recording into the greeting cache file; releasing it stops the
 * recording after the same delay and hands the file to the RecordListener. While recording, the
 * start layout is hidden, the recording layout is shown, and a one-second Timer updates the
 * elapsed-time text and stops at the three-minute limit. The flags mIsRecording and mIsTouched are
 * shared by the touch handler, the delayed runnables and the timer; hiding the window stops
 * recording without notifying the listener.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.greeting.GreetingUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.HandlerUtil;
import com.aldatix.smartvmcommonlib.util.PermissionUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import omrecorder.AudioSource;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.Recorder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.greeting_record_view)
public class GreetingRecordView extends RelativeLayout {

    private static final String TAG = GreetingRecordView.class.getName();

    /**
     * Delay before a press starts or a release stops recording, checked against the touch state at
     * that moment.
     */
    private static final int RECORD_WAIT_MILLIS = 500;
    /**
     * Limit in seconds compared against the timer counter in updateTimer.
     */
    private static final int RECORD_MAX_DURATION = 180;  // 3min

    private Context mContext = null;
    @ViewById(R.id.timer)
    protected TextView timerView;
    @ViewById(R.id.layout_start)
    protected LinearLayout layoutStart;
    @ViewById(R.id.layout_recording)
    protected LinearLayout layoutRecording;
    @Bean
    GoogleAnalyticsUtil gaUtil;

    /**
     * Together these two flags let each delayed runnable check whether its start or stop still
     * applies when it runs.
     */
    private boolean mIsRecording;
    private boolean mIsTouched;
    private Timer mTimer = null;
    /**
     * Counts timer ticks since the recording started and is reset to 0 in stopRecording.
     */
    private int mRecorderSecondsElapsed = 0;

    /**
     * Set lazily by setRecorder and cleared after each stop, so every recording gets a fresh
     * recorder.
     */
    private Recorder mRecorder = null;
    private File mRecordFile;
    private RecordListener mListener = null;

    public GreetingRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "Start GreetingRecordView");

        mContext = context;
        mIsRecording = false;
        mIsTouched = false;
    }

    public void setListener(RecordListener listener) {
        Log.d(TAG, "Start setListener");
        mListener = listener;
    }

    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");
        layoutRecording.setVisibility(INVISIBLE);
    }

    @Touch(R.id.start_stop)
    public boolean onTouchStartStop(View v, MotionEvent event) {
        Log.d(TAG, "Start onTouchStartStop");
        // A tap shorter than 500 ms does nothing: when both runnables run, the start check sees
        // mIsTouched false and the stop check sees mIsRecording false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "onTouchStartStop: ACTION_DOWN");
            mIsTouched = true;
            // Starts only if the finger is still down after the delay and no recording is running.
            HandlerUtil.wait(RECORD_WAIT_MILLIS, new Runnable() {
                @Override
                public void run() {
                    if (!mIsRecording && mIsTouched) {
                        startRecording();
                    }
                }
            });
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.d(TAG, "onTouchStartStop: ACTION_UP");
            mIsTouched = false;
            // ACTION_CANCEL is treated like a release, so an interrupted gesture also ends the
            // recording.
            HandlerUtil.wait(RECORD_WAIT_MILLIS, new Runnable() {
                @Override
                public void run() {
                    if (mIsRecording && !mIsTouched) {
                        stopRecording(true);
                    }
                }
            });
        }
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs;
        // later events of the gesture arrive only if something in that chain consumes ACTION_DOWN.
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.d(TAG, String.format("Start onWindowVisibilityChanged : %d", visibility));
        // Only GONE stops recording, and with false, so the listener is not told about the partial
        // file.
        if(visibility == View.GONE){
            stopRecording(false);
        }
    }

    private void setRecorder() {
        Log.d(TAG, "Start setRecorder");
        // The target file comes from GreetingUtil, so each new recorder writes to the same path
        // that method returns.
        mRecordFile = GreetingUtil.getGreetingCacheFilePath(mContext);
        mRecorder = OmRecorder.wav(
                new PullTransport.Default(mic()), mRecordFile);
    }

    /**
     * Microphone input as 16-bit PCM, mono, at 8000 samples per second.
     */
    private AudioSource mic() {
        return new AudioSource.Smart(
                MediaRecorder.AudioSource.MIC,
                AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 8000);
    }

    private void  startRecording() {
        Log.d(TAG, "Start startRecording");
        // Without the RECORD_AUDIO permission nothing happens: no event, no layout change and
        // mIsRecording stays false.
        if (PermissionUtil.isGrantedPermission(mContext, android.Manifest.permission.RECORD_AUDIO)) {
            Log.d(TAG, "Granted recording");
            gaUtil.sendButtonEvent(mContext.getString(R.string.text_ga_screen_greeting_record),
                    mContext.getString(R.string.text_ga_button_greeting_record));
            mIsRecording = true;
            layoutStart.setVisibility(INVISIBLE);
            layoutRecording.setVisibility(VISIBLE);
            if (mRecorder == null) {
                setRecorder();
            }
            // The timer is started after the recorder so the first tick at 0 ms already finds
            // mIsRecording true.
            mRecorder.startRecording();
            startTimer();
        }
    }

    private void stopRecording(boolean isCallback) {
        Log.d(TAG, "Start stopRecording");
        // Safe to call when nothing is recording: the layouts and timer are reset, and the
        // recorder part is skipped when mRecorder is null.
        mIsRecording = false;
        mRecorderSecondsElapsed = 0;
        layoutStart.setVisibility(VISIBLE);
        layoutRecording.setVisibility(INVISIBLE);
        stopTimer();
        if (mRecorder != null) {
            mRecorder.stopRecording();
            mRecorder = null;
            // The listener is told only when a recorder was actually stopped and the caller asked
            // for the callback.
            if (isCallback && mListener != null) {
                mListener.onFinishRecording(mRecordFile);
            }
        }
    }

    private void startTimer() {
        Log.d(TAG, "Start startTimer");
        // Cancels any earlier timer first, so at most one is ever scheduled.
        stopTimer();
        mTimer = new Timer();
        // The first tick runs at once and then every 1000 ms, on the Timer thread.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateTimer();
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        Log.d(TAG, "Start stopTimer");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    private void updateTimer() {
        // The view update is handed to HandlerUtil.post rather than run on the Timer thread.
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (mIsRecording) {
                    timerView.setText(GreetingUtil.formatSeconds(mRecorderSecondsElapsed));

                    // The value shown is read before the increment: ticks at 0, 1, 2 seconds and
                    // so on show 0 through 180, and the tick showing 180 finds 180 >= 180 and
                    // stops with the callback, about three minutes after the start.
                    if (mRecorderSecondsElapsed++ >= RECORD_MAX_DURATION) {
                        Log.d(TAG, "Recorded max duration");
                        stopRecording(true);
                    }
                }
            }
        });
    }

    /**
     * Called with the recorded file when a recording ends by release or by the time limit.
     */
    public interface RecordListener {
        void onFinishRecording(File file);
    }
}
