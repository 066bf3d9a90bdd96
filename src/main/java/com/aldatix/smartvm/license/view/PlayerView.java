/*
 * Wraps a single audio message in a player view that prepares a path or URL, keeps a seek bar in
 * step with playback, and lets a touch on the message text jump playback to the matching point.
 * Callbacks from LocalPlayback arrive through PlaybackListener and update the play icon, buffering
 * bar and the host's PlayerListener. Play and text-touch requests made before preparation is done
 * are queued and replayed in playbackPrepared. A popup menu picks the audio route (speaker, ear
 * piece, wired headset, Bluetooth). The chosen label is saved in preferences and adjusted when the
 * Bluetooth and wired-headset watchers report connections.
 */
package com.aldatix.smartvm.license.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.Layout;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldatix.smartvm.license.MainApplication;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.player.LocalPlayback;
import com.aldatix.smartvm.license.player.Playback;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.util.BluetoothHeadsetUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.HeadsetPlugUtil;
import com.aldatix.smartvm.license.util.TransitionUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang.StringUtils;

@EViewGroup(R.layout.message_player)
public class PlayerView extends FrameLayout {

    private static final int ACCELERATION_VALUE = 5000;
    /**
     * Tokens stored in mActionQueue when a request arrives while the player is still in the STOP
     * state; playbackPrepared matches them by value and replays them.
     */
    private static final String ACTION_PLAY = "play";
    private static final String ACTION_TOUCH = "touch";
    // 音楽再生オフセット(ミリ秒)
    private static final int SEEK_OFFSET_MILLISEC = 1000;
    // 音楽再生スレッドの実行間隔(ミリ秒)
    private static final int THREAD_RUNNING_INTERVAL = 500;

    private static final String TAG = PlayerView.class.getName();

    /**
     * These stay null until injection, which is why the public setters check them for null before
     * use.
     */
    @ViewById(R.id.button_play)
    protected ImageButton buttonPlay;
    @ViewById(R.id.seekBar_player)
    protected SeekBar seekbar;
    @ViewById(R.id.imageView_face_icon)
    protected CircleImageView faceImage;
    @ViewById(R.id.textView_open_contacts)
    protected TextView openContacts;
    @ViewById(R.id.button_speaker)
    protected Button speakerButton;


    private Context mContext;

    /**
     * Created on the thread that builds the view and used only to clear the touch highlight 500 ms
     * later.
     */
    private Handler mHandler = new Handler();

    /**
     * Set by open: false when the path starts with "http", true otherwise; it decides whether the
     * secondary progress is filled at once after preparation.
     */
    private boolean mIsLocalFile = false;

    /**
     * Pending actions recorded before preparation; every access is done while holding this view's
     * monitor, in offerAction and in playbackPrepared.
     */
    private Queue<String> mActionQueue = new LinkedList<String>();

    private LocalPlayback mLocalPlayback = null;

    private PlayerListener listener = null;

    /**
     * Both stay null when no seek-bar timer is running; stopSchedule cancels the task and shuts
     * down the executor, then resets them so the next preparation can create a fresh pair.
     */
    private ScheduledExecutorService scheduledEx = null;
    private ScheduledFuture scheduledFuture = null;

    private TextView textViewMessageBody = null;
    /**
     * Milliseconds of audio per character of the message text, computed at preparation; 0 when
     * there is no text or after release.
     */
    private int mMilliSecByText = 0;
    /**
     * Character index last touched in the message text; multiplied by mMilliSecByText to get a
     * seek position.
     */
    private int mMessageOffset = 0;
    /**
     * Checked in textTouch against MainApplication.isRecognizeMessageId, as a decimal string, to
     * decide whether a touch may seek.
     */
    private long mMessageId = 0;

    private BluetoothHeadset mBluetoothHeadset = null;
    private HeadsetPlug mHeadsetPlug = null;
    /**
     * Connection flags written only by the BluetoothHeadset and HeadsetPlug callbacks and read
     * when the menu is built.
     */
    private boolean mBluetoothConnected = false;
    private boolean mHeadsetConnected = false;
    private String mBluetoothName = "";

    // スピーカーボタン押下時のメニュー
    private PopupMenu mPopupMenu = null;
    // 設定されたスピーカータイプ
    private String mCurrentSpeaker = "";

    /**
     * The speaker preference holds one of the menu label strings, compared against resource
     * strings in initMenu and in the connection callbacks.
     */
    @Pref
    AppPrefs_ preferences;
    @Bean
    GoogleAnalyticsUtil gaUtil;


    /**
     * プレイヤーのリスナー
     */
    public interface PlayerListener {
        /**
         * バッファリング進捗通知
         *
         * @param percent バッファリングされたパーセンテージ
         */
        void onBufferingUpdate(int percent);

        /**
         * 再生準備完了イベント
         */
        void onPrepared();

        /**
         * 再生停止イベント
         */
        void onPause();

        /**
         * 再生開始イベント
         */
        void onStart();

        /**
         * 再生完了イベント
         */
        void onCompletion();

        /**
         * エラー発生イベント
         *
         * @param what  エラー種別
         * @param extra エラーコード
         */
        boolean onError(int what, final int extra);

        /**
         * 連絡先をひらくボタンの押下イベント
         */
        void onClickOpenContacts();

        /**
         * スピーカー変更時のイベント
         *
         * @param speakerType スピーカータイプ
         */
        void onChangeSpeaker(String speakerType);

    }

    /**
     * 再生状況に応じたイベント処理を定義したクラス
     */
    private class PlaybackListener implements Playback.PlaybackListener {

        @Override
        public void onSeekComplete() {
            Log.d(TAG, "Start onSeekComplete");
        }

        @Override
        public void onBufferingUpdate(int percent) {
            Log.d(TAG, String.format("Start onBufferingUpdate %d%%", percent));
            // Buffering percent is scaled to the seek bar range, which equals the duration; for
            // example a max of 30000 and 40% gives a secondary progress of 12000.
            double max = seekbar.getMax();
            long progress = Math.round(percent / 100.0 * max);
            seekbar.setSecondaryProgress((int) progress);
            if (listener != null) {
                listener.onBufferingUpdate(percent);
            }
        }

        @Override
        public void onPrepared(int duration) {
            Log.d(TAG, "Start onPrepared");
            // Hands off to playbackPrepared, which sizes the seek bar, starts the position timer
            // and replays queued actions.
            playbackPrepared(duration);
        }

        @Override
        public void onCompletion() {
            Log.d(TAG, "Start onCompletion");
            // The view is reset (timer stopped, bar at 0, play icon) before the host hears about
            // completion.
            setStop();
            if (listener != null) {
                listener.onCompletion();
            }
        }

        @Override
        public void onError(int what, int extra) {
            Log.d(TAG, "Start onError");
            // The host's boolean result is not passed on, because this callback returns void.
            if (listener != null) {
                listener.onError(what, extra);
            }
        }

        @Override
        public void onPlaybackStatusChanged(int state) {
            Log.d(TAG, "Start onPlaybackStatusChanged");
            // Only PLAYING and PAUSE change the view; any other state is only logged.
            switch (state) {
                // プレイヤーの状態がPLAYINGになった場合
                case LocalPlayback.STATUS_PLAYER_PLAYING:
                    // Each switch into PLAYING is logged as a play-button analytics event, whether
                    // it came from a tap or from a queued replay.
                    sendButtonEvenForGa(mContext.getString(R.string.text_ga_button_play));
                    buttonPlay.setImageResource(R.mipmap.pause);
                    if (listener != null) {
                        listener.onStart();
                    }
                    break;
                // プレイヤーの状態がPAUSEDになった場合
                case LocalPlayback.STATUS_PLAYER_PAUSE:
                    buttonPlay.setImageResource(R.mipmap.play);
                    if (listener != null) {
                        listener.onPause();
                    }
                    break;
            }
        }
    }

    /**
     * スレッドにより処理をするための内部クラス<br>
     * 音楽再生中のSeekBarの更新のために500ミリ秒間隔でバーの状態を更新させる。
     */
    private class SeekRunner implements Runnable {

        private String name;

        public SeekRunner(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            // Runs on the executor thread every 500 ms and copies the stream position into the
            // seek bar, which uses the same scale as the duration set as its maximum.
            int currentPosition = mLocalPlayback.getCurrentStreamPosition();
            seekbar.setProgress(currentPosition);
        }
    }

    /**
     * 他Viewにリソースを埋め込もうとすると呼ばれるメソッド
     */
    public PlayerView(Context context) {
        // The playback object exists from construction, but its listener is attached and it is
        // started only in initView.
        super(context);
        mContext = context;
        mLocalPlayback = new LocalPlayback(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLocalPlayback = new LocalPlayback(context);
    }


    /**
     * 顔アイコン画像を設定する。
     *
     * @param faceIcon 顔アイコンのBitmap
     */
    public void setFaceIconImage(Bitmap faceIcon) {
        Log.d(TAG, "Start setFaceIconImage");
        if (faceImage != null) {
            faceImage.setImageBitmap(faceIcon);
        }
    }

    /**
     * 連絡先をひらくボタンの表示・非表示を設定する。
     *
     * @param visibility VISIBLE or GONE
     */
    public void setOpenContactsVisibility(int visibility) {
        Log.d(TAG, "Start enableOpenContacts");
        if (openContacts != null) {
            openContacts.setVisibility(visibility);
        }
    }

    /**
     * プレイヤーコントロールの表示・非表示を設定する。
     *
     * @param visibility VISIBLE or GONE
     */
    public void setPlayerControlVisibility(int visibility) {
        Log.d(TAG, "Start setPlayerControlVisibility");
        if (buttonPlay != null) {
            buttonPlay.setVisibility(visibility);
        }
        if (seekbar != null) {
            seekbar.setVisibility(visibility);
        }
    }

    /**
     * 連絡先をひらくボタンのテキストを設定する。
     *
     * @param text 表示するテキスト
     */
    public void setOpenContactsText(String text) {
        Log.d(TAG, "Start setOpenContactsText");
        if (openContacts != null) {
            openContacts.setText(text);
        }
    }

    /**
     * 再生中に押下されたときに表示を変更する対象のTextViewを設定する
     *
     * @param textView 本文のTextView
     */
    public void setMessageTextView(TextView textView) {
        Log.d(TAG, "Start setMessageTextView");
        // Read only when preparation completes, so the text view must be set before that point for
        // touch seeking to be installed; release clears it again.
        textViewMessageBody = textView;
    }

    /**
     * 再生準備が完了する前に実行する処理を再生完了後に行うためにキューに登録する
     *
     * @param action 実行するアクション
     */
    private void offerAction(String action) {
        Log.d(TAG, "Start offerAction");
        // Locks the same monitor as the drain loop in playbackPrepared, so an offer cannot
        // interleave with the queue being emptied.
        synchronized (this) {
            mActionQueue.offer(action);
        }
    }

    /**
     * View生成後の初期化処理
     */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");
        // In the layout editor, playback, menus and device watchers are all skipped and only the
        // inflated views are shown.
        if (!isInEditMode()) {
            // シークバーの端が切れないように左右にオフセットを追加
            int offset = (int) (getContext().getResources().getDimension(R.dimen.seekbar_offset));
            seekbar.setPadding(offset, 0, offset, 0);

            setTransition();
            // The listener is attached before start so no status callback from the player is
            // missed.
            mLocalPlayback.setPlaybackListener(new PlaybackListener());
            mLocalPlayback.start();

            // メニュー・ヘッドセットの設定
            initMenu();

            // The watchers are created after initMenu, so the menu exists before any connection
            // callback tries to change its items.
            mBluetoothHeadset = new BluetoothHeadset(mContext);
            mHeadsetPlug = new HeadsetPlug(mContext);
        }
    }

    /**
     * ボタンの有効・無効を設定する
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Toggles only the play button and seek bar; the speaker button and contacts text keep
        // their state.
        if (buttonPlay != null) {
            buttonPlay.setEnabled(enabled);
        }
        if (seekbar != null) {
            seekbar.setEnabled(enabled);
        }
    }

    /**
     * 顔アイコンのTransition属性を設定する
     */
    @SuppressLint("NewApi")
    private void setTransition() {
        if (TransitionUtil.canTransition()) {
            // The shared name lets an activity transition animate the face icon between screens
            // when TransitionUtil allows it.
            faceImage.setTransitionName("faceIcon");
        }
    }

    /**
     * SeekBarの値の変更イベントの処理
     */
    @SeekBarProgressChange(R.id.seekBar_player)
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; progress set by SeekRunner or setStop reports fromUser
        // false and so never causes a seek back into the player.
        if (fromUser) {
            mLocalPlayback.seekTo(progress);
        }
    }

    /**
     * 再生ボタンタッチ時処理
     */
    @Click(R.id.button_play)
    public void onClickPlay() {
        Log.d(TAG, "Start onClickPlay");
        play();
    }

    /**
     * 連絡先をひらくボタンタッチ時の処理
     */
    @Click(R.id.textView_open_contacts)
    public void onClickOpenContacts() {
        Log.d(TAG, "Start onClickOpenContacts");
        if (listener != null) {
            listener.onClickOpenContacts();
        }
    }

    /**
     * スピーカーボタンタッチ時の処理
     */
    @Click(R.id.button_speaker)
    public void onClickSpeakerButton() {
        Log.d(TAG, "Start onClickSpeakerButton");
        // mPopupMenu is built in initView, so this relies on the view having been initialised
        // outside edit mode.
        mPopupMenu.show();
    }

    /**
     * View終了時処理
     */
    @Override
    protected void onDetachedFromWindow() {
        // 再生の終了処理
        stopPlayback();
        // Releasing the player and stopping the timer before the framework detaches keeps the
        // background task from updating a detached seek bar.
        super.onDetachedFromWindow();
    }

    /**
     * 再生処理
     */
    private void play() {
        Log.d(TAG, "Start play");
        // 再生準備の前に再生ボタンタッチされたらキューに登録して再生準備完了時に再生する。
        if (mLocalPlayback.getState() == LocalPlayback.STATUS_PLAYER_STOP) {
            // A tap while the player is in STOP is recorded so playbackPrepared replays it; play
            // is still passed on to the player right away.
            offerAction(ACTION_PLAY);
        }
        // プレイヤーの再生処理を行う
        mLocalPlayback.play();
    }

    /**
     * 再生停止処理
     */
    private void setStop() {
        // Called on completion: stops the timer first, so a late timer run cannot move the bar
        // away from 0 after the reset.
        Log.d(TAG, "Start setStop");
        // スレッドの停止
        stopSchedule();
        // シークバーの位置を先頭に戻す。
        seekbar.setProgress(0);
        // 再生ボタンを再生状態に切り替える
        buttonPlay.setImageResource(R.mipmap.play);
    }

    /**
     * プレイヤーのリスナーを設定する<br>
     *
     * @param listener プレイヤーのリスナー
     */
    public void setListener(PlayerListener listener) {
        // A null listener is allowed; every callback site checks for it.
        this.listener = listener;
    }

    /**
     * 再生対象のデータを開く。URLとローカルファイルを対象とする。<br>
     * 再生の準備をする。<br>
     *
     * @param path 再生対象のURLあるいはファイルパス
     * @return true 再生準備成功, false 再生準備失敗
     */
    public boolean open(String path) {
        Log.d(TAG, "Start open");
        boolean isSuccess = false;
        // パスがhttpで始まっているときはURLと判断。httpでなければローカルファイルと判断する。
        mIsLocalFile = path.indexOf("http") != 0;
        // Returns true only when both setup and prepare succeed; preparation completion is then
        // reported later through onPrepared.
        if (mLocalPlayback.setupPlayer(path)) {
            if (!mLocalPlayback.preparePlayer()) {
                // A failed prepare releases the player and clears text timing, so the caller gets
                // false with nothing left running.
                release();
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 再生プレーヤー関連のリソース解放
     */
    private void release() {
        Log.d(TAG, "Start release");
        // Clears the per-message touch state so a later message does not seek with the old
        // per-character timing or text view.
        textViewMessageBody = null;
        mMilliSecByText = 0;
        mMessageOffset = 0;

        mLocalPlayback.releasePlayer();
        stopSchedule();
    }

    /**
     * 音楽のシーク処理のスレッドを停止させる
     */
    private void stopSchedule() {
        Log.d(TAG, "Start stopSchedule");
        if (scheduledFuture != null) {
            // Passing true interrupts the task if it is running at that moment; the executor is
            // then shut down so its thread can end.
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
        if (scheduledEx != null) {
            scheduledEx.shutdown();
            scheduledEx = null;
        }
    }

    /**
     * 再生を一時停止する
     */
    public void pause() {
        Log.d(TAG, "Start pause");
        // The host is told about the pause directly, in addition to any PAUSE status that
        // LocalPlayback reports.
        mLocalPlayback.pause();
        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * 再生準備が完了したときの処理
     */
    private void playbackPrepared(int duration) {
        Log.d(TAG, String.format("Start playbackPrepared duration: %d(ms)", duration));
        // 再生時間に応じてシークバーの終端を設定
        seekbar.setMax(duration);
        // ローカルファイル時はシークバーセカンダリを終端まで設定
        if (mIsLocalFile) {
            // Local files need no buffering, so the secondary bar is filled to the end at once
            // instead of waiting for buffering updates.
            seekbar.setSecondaryProgress(seekbar.getMax());
        }
        // 本文テキストのタッチリスナの処理設定
        setTextTouchPlay(duration);
        try {
            // 1スレッドでタイマー実行する（500ミリ秒間隔でシークバーを更新する）
            scheduledEx = Executors.newSingleThreadScheduledExecutor();
            // Initial delay 0 means the bar is updated at once and then every
            // THREAD_RUNNING_INTERVAL ms until stopSchedule cancels it.
            scheduledFuture = scheduledEx.scheduleAtFixedRate(
                    new SeekRunner("seek task"), 0,
                    THREAD_RUNNING_INTERVAL, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // If the timer cannot be scheduled, the play button is disabled, so the user cannot
            // start audio whose position would never be shown.
            Log.e(TAG, "SeekRunner scheduled error", e);
            // プレイヤーに問題があるならば処理を無効にさせる
            buttonPlay.setEnabled(false);
        }
        // 準備が完了しているのに処理ができなかったものがあるなら処理する。
        synchronized (this) {
            String action;
            // Drains in arrival order: a queued play calls play again, and a queued touch seeks
            // using the offset stored when the touch happened.
            while ((action = mActionQueue.poll()) != null) {
                switch (action) {
                    case ACTION_PLAY:
                        // 再生処理
                        play();
                        break;
                    case ACTION_TOUCH:
                        // タッチ処理
                        textTouch(textViewMessageBody);
                        break;
                    default:
                        break;
                }
            }
        }
        // The host is notified only after queued actions have run, so it sees a player that may
        // already be playing or already moved.
        if (listener != null) {
            listener.onPrepared();
        }
    }

    /**
     * 本文テキストのタッチイベントとして、タッチした位置のテキストを再生する。
     *
     * @param duration 再生時間(ミリ秒)
     */
    private void setTextTouchPlay(int duration) {
        Log.d(TAG, "Start setTextTouchPlay");
        if (textViewMessageBody != null) {
            // 再生時間を本文の文字数で分割して1文字あたりの時間を求める
            if (textViewMessageBody.getText().length() > 0) {
                // Integer division: a 12000 ms message with 60 characters gives 200 ms per
                // character, while 50 ms over 60 characters gives 0 and makes every touch seek to
                // 0.
                mMilliSecByText = duration / textViewMessageBody.getText().length();
            } else {
                mMilliSecByText = 0;
            }
            // 本文のtouchリスナを設定する
            textViewMessageBody.setOnTouchListener(new MessageBodyTextTouchListener());
        }
    }

    /**
     * 本文のタッチイベントのリスナ
     */
    private class MessageBodyTextTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "Start onTouch");
            switch (event.getAction()) {
                // ボタンを押したときの処理
                case MotionEvent.ACTION_DOWN:
                    // Returning true on the press keeps the gesture with this view, so the
                    // matching ACTION_UP reaches this listener.
                    return true;
                case MotionEvent.ACTION_UP: {
                    TextView textView = ((TextView) v);
                    // タッチした位置を特定し、その位置の文字列を特定して再生させる
                    Layout layout = textView.getLayout();
                    // The touch point is moved into the text layout's coordinates by adding scroll
                    // and removing padding, so lines and offsets line up with the drawn text.
                    float x = event.getX()
                            + textView.getScrollX() - textView.getTotalPaddingLeft();
                    float y = event.getY()
                            + textView.getScrollY() - textView.getTotalPaddingTop();
                    int line = layout.getLineForVertical((int) y);
                    // The character index nearest x on the touched line; it feeds both the seek
                    // time and the highlight range.
                    mMessageOffset = layout.getOffsetForHorizontal(line, x);

                    // After preparation the touch seeks at once; during STOP it is queued for
                    // playbackPrepared; any other state ignores the touch, though the offset has
                    // already been stored.
                    switch (mLocalPlayback.getState()) {
                        // 準備中以外の対象状態ではタッチした位置から再生する
                        case LocalPlayback.STATUS_PLAYER_PREPARED:
                        case LocalPlayback.STATUS_PLAYER_PLAYING:
                        case LocalPlayback.STATUS_PLAYER_PAUSE:
                            textTouch(textView);
                            break;
                        // 事前準備中である場合は、キューに処理を登録する。
                        case LocalPlayback.STATUS_PLAYER_STOP:
                            offerAction(ACTION_TOUCH);
                            break;
                        default:
                            break;
                    }
                    // Returning false on release lets the TextView still handle the up event
                    // itself.
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * 本文のタッチイベントで再生をする
     *
     * @param messageView 本文のTextView
     */
    private void textTouch(TextView messageView) {
        Log.d(TAG, "Start textTouch");
        // 操作メッセージの読み上げの場合再生をしない
        if (!MainApplication.isRecognizeMessageId(String.valueOf(mMessageId))) {
            // タッチした文字列の位置から再生時間を決定
            int seekMilli = mMilliSecByText * mMessageOffset;
            // Seeks one second before the touched character, clamped at 0: with 200 ms per
            // character, offset 12 gives 2400 − 1000 = 1400 ms, and offset 3 gives 600 − 1000,
            // which is negative, so 0.
            if (seekMilli - SEEK_OFFSET_MILLISEC < 0) {
                seekMilli = 0;
            } else {
                seekMilli = seekMilli - SEEK_OFFSET_MILLISEC;
            }
            // タッチした場所からの音楽再生を設定する
            mLocalPlayback.seekTo(seekMilli);
            // タッチした文字の背景色を0.5秒間設定する。
            final RoundBackgroundSpan span = new RoundBackgroundSpan(mContext);
            // Built from the plain characters, so any styling already on the TextView's text is
            // not carried over when the highlight is applied.
            final SpannableString spannableString = new SpannableString(messageView.getText().toString());
            // タッチした文字の背景に色を付ける。但し末尾以降の場合は範囲を広げない。
            spannableString.setSpan(span, mMessageOffset, mMessageOffset >= spannableString.length() ? mMessageOffset : mMessageOffset + 1, 0);
            // When the offset is at or past the end of the text, the span covers no characters, so
            // nothing is highlighted.
            messageView.setText(spannableString);
            // After 500 ms the same span is removed and the text set again, restoring the plain
            // text.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    spannableString.removeSpan(span);
                    messageView.setText(spannableString);
                }
            }, 500);
        }
    }

    /**
     * ボタンタッチ時のイベントをGoogleAnalyticsに送信する
     *
     * @param action アクション名
     */
    private void sendButtonEvenForGa(String action) {
        // Every button event is reported under the message screen's name, with the given action
        // label.
        gaUtil.sendButtonEvent(mContext.getString(R.string.text_ga_screen_message), action);
    }



    /**
     * 接続端末監視開始 (BluetoothHeadset, HeadsetPlug)
     */
    public void startHeadsetDeviceWatch() {
        // Does nothing until initView has created both watchers, so calling it in edit mode or
        // before initialisation is harmless.
        if (mBluetoothHeadset != null && mHeadsetPlug != null) {
            mBluetoothHeadset.start();
            mHeadsetPlug.start();
        }
    }

    /**
     * 接続端末監視停止 (BluetoothHeadset, HeadsetPlug)
     */
    public void stopHeadsetDeviceWatch() {
        // Guarded the same way as start, so it may be called even if watching was never started.
        if (mBluetoothHeadset != null && mHeadsetPlug != null) {
            mBluetoothHeadset.stop();
            mHeadsetPlug.stop();
        }
    }


    /**
     * Turns Bluetooth headset connection callbacks into menu and speaker changes; it shares
     * connection flags and mCurrentSpeaker with the outer view.
     */
    private class BluetoothHeadset extends BluetoothHeadsetUtil {
        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        public BluetoothHeadset(final Context context) {
            super(context);
        }

        /**
         * ヘッドセット接続されたときの処理
         *
         * @param name 接続されたデバイス名
         */
        @Override
        public void onHeadsetConnected(String name) {
            Log.d(TAG, String.format("Start BluetoothHeadset(%s) onHeadsetConnected", name));
            // An empty device name keeps the previous mBluetoothName, so the menu title does not
            // lose a name it already knew.
            mBluetoothConnected = true;
            if (!StringUtils.isEmpty(name)) {
                mBluetoothName = name;
            }
            showBluetoothMenu(mBluetoothName);
            // 設定がBluetoothによる通話だったとき
            String speaker = preferences.speaker().get();
            Log.d(TAG, String.format("preferences speaker: %s", speaker));
            // The saved route is restored only while nothing is playing; during playback the
            // Bluetooth item is just shown and the current route is left as it is.
            if (!StringUtils.isEmpty(speaker) && speaker.contains(mContext.getString(R.string.text_message_menu_bluetooth))) {
                if (!mLocalPlayback.isPlaying()) {
                    setSpeakerButton(mContext.getString(R.string.text_message_menu_bluetooth));
                    changeSpeaker(mContext.getString(R.string.text_message_menu_bluetooth));
                }
                return;
            }
        }

        /**
         * ヘッドセットが切断されたときの処理
         */
        @Override
        public void onHeadsetDisconnected() {
            Log.d(TAG, "Start BluetoothHeadset onHeadsetDisconnected");
            // Audio is paused only when it is playing through Bluetooth; other routes keep
            // playing.
            mBluetoothConnected = false;
            // 再生中、かつスピーカータイプがBluetoothだったならば停止する
            if (mLocalPlayback.isPlaying()) {
                if (mCurrentSpeaker.contains(mContext.getString(R.string.text_message_menu_bluetooth))) {
                    mLocalPlayback.pause();
                }
            }
            // Bluetoothメニューを非表示にする
            Menu menu = mPopupMenu.getMenu();
            // The Bluetooth item is hidden on every disconnect, whatever route is selected.
            MenuItem bluetooth = menu.findItem(R.id.menu_bluetooth);
            bluetooth.setVisible(false);
            // スピーカータイプが切りかわり
            if (mCurrentSpeaker.contains(mContext.getString(R.string.text_message_menu_bluetooth))) {
                // showHeadsetMenu hides the ear piece while a wired headset is plugged in, so a
                // visible ear piece means falling back to it, and a hidden one means falling back
                // to the headset.
                MenuItem earPiece = menu.findItem(R.id.menu_ear_piece);
                // 受話口が表示されていたらそちらに切り替わる
                if (earPiece.isVisible()) {
                    setSpeakerButton(mContext.getString(R.string.text_message_menu_ear_piece));
                    changeSpeaker(mContext.getString(R.string.text_message_menu_ear_piece));
                    // 受話口が非表示だったらヘッドセットに切り替わる
                } else {
                    setHeadsetSelected();
                }
            }
        }
    }


    /**
     * Turns wired-headset plug and unplug callbacks into menu visibility and route changes,
     * sharing state with the outer view.
     */
    private class HeadsetPlug extends HeadsetPlugUtil {

        public HeadsetPlug(final Context context){
            super(context);
        }

        @Override
        public void onHeadsetConnected() {
            Log.d(TAG, "Start HeadsetPlug onHeadsetConnected");
            mHeadsetConnected = true;
            // Shows the headset item and hides the ear piece before the route checks below, so the
            // route logic sees the new menu state.
            showHeadsetMenu();

            // 設定が受話口だったときに、加えてヘッドセットメニューが表示されたコールバックなので、ヘッドセット選択相当。
            if (mCurrentSpeaker.equals(mContext.getString(R.string.text_message_menu_ear_piece))){
                // A user on the ear piece is moved to the plugged headset.
                setHeadsetSelected();
            }
            // 設定がヘッドセットだったとき
            String speaker = preferences.speaker().get();
            Log.d(TAG, String.format("preferences speaker: %s", speaker));
            // A saved headset preference also selects the headset, even when the current route was
            // something else, such as the loudspeaker.
            if (!StringUtils.isEmpty(speaker) && speaker.equals(mContext.getString(R.string.text_message_menu_headset))) {
                setHeadsetSelected();
            }
        }

        @Override
        public void onHeadsetDisconnected() {
            Log.d(TAG, "Start HeadsetPlug onHeadsetDisconnected");
            mHeadsetConnected = false;
            // 再生中、かつスピーカータイプがヘッドセットだったならば停止する
            if (mLocalPlayback.isPlaying() && mCurrentSpeaker.equals(mContext.getString(R.string.text_message_menu_headset))) {
                // Audio is paused only when it is playing through the wired headset that was just
                // unplugged.
                mLocalPlayback.pause();
            }
            // ヘッドセットメニューを非表示にする
            Menu menu = mPopupMenu.getMenu();
            MenuItem headset = menu.findItem(R.id.menu_headset);
            // Unplugging swaps the items back: the headset item is hidden and the ear piece item
            // shown again.
            headset.setVisible(false);
            // 受話口表示にする
            MenuItem earpiece = menu.findItem(R.id.menu_ear_piece);
            earpiece.setVisible(true);

            // スピーカータイプが切りかわり
            if (mCurrentSpeaker.equals(mContext.getString(R.string.text_message_menu_headset))) {
                // Only a headset route falls back to the ear piece; speaker and Bluetooth routes
                // stay as they are.
                setSpeakerButton(mContext.getString(R.string.text_message_menu_ear_piece));
                changeSpeaker(mContext.getString(R.string.text_message_menu_ear_piece));
            }
        }
    }


    /**
     * スピーカーボタンの表示・非表示を設定する。
     */
    public void setSpeakerButtonVisibility(int visibility) {
        // No null check here, unlike the other setters, so this needs the injected views.
        speakerButton.setVisibility(visibility);
    }

    /**
     * 現在のスピーカーの種類を取得する。
     *
     * @return スピーカーの種類
     */
    public String getCurrentSpeaker() {
        Log.d(TAG, String.format("getCurrentSpeaker: %s", mCurrentSpeaker));
        // Returns the plain label last given to setSpeakerButton, or an empty string if none was
        // set yet.
        return mCurrentSpeaker;
    }

    /**
     * スピーカーボタン押下時のメニューの初期設定を行う。
     */
    private void initMenu() {
        Log.d(TAG, "Start initMenu");
        // ポップアップメニューの設定
        mPopupMenu = new PopupMenu(getContext(), speakerButton);
        mPopupMenu.getMenuInflater().inflate(R.menu.message_speaker, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                speakerItemClick(item);
                // Returning true marks the menu click as handled.
                return true;
            }
        });
        // 画面作成時点での状態を設定する。
        if (mBluetoothConnected) {
            // Applies connection state already recorded in the flags, before any watcher callback
            // arrives.
            showBluetoothMenu(mBluetoothName);
        }
        if (mHeadsetConnected) {
            showHeadsetMenu();
        }

        // スピーカーボタンの表示の初期値を設定する
        String speaker = preferences.speaker().get();
        Log.d(TAG, String.format("preferences speaker: %s", speaker));

        // The speaker preference is honoured as is, and a Bluetooth preference only while a device
        // is connected; other cases fall through to the default below.
        if (!StringUtils.isEmpty(speaker)) {
            // スピーカーボタン表示
            if (speaker.equals(mContext.getString(R.string.text_message_menu_speaker))) {
                setSpeakerButton(mContext.getString(R.string.text_message_menu_speaker));
                return;
            }
            // 接続中のBluetoothデバイスメニューボタン表示
            if (speaker.equals(mContext.getString(R.string.text_message_menu_bluetooth)) && mBluetoothConnected) {
                // Here the item title becomes the bare device name, while showBluetoothMenu uses
                // the "name(label)" form.
                MenuItem bluetooth = mPopupMenu.getMenu().findItem(R.id.menu_bluetooth);
                bluetooth.setTitle(mBluetoothName);
                setSpeakerButton(mContext.getString(R.string.text_message_menu_bluetooth));
                return;
            }
        }
        // 上記以外は受話口(ヘッドセット接続されていたらヘッドセット表示)
        if (mHeadsetConnected) {
            // The default route is the wired headset when one is plugged in, otherwise the ear
            // piece.
            setSpeakerButton(mContext.getString(R.string.text_message_menu_headset));
        } else {
            setSpeakerButton(mContext.getString(R.string.text_message_menu_ear_piece));
        }
    }


    /**
     * メニュー項目にBluetoothを表示する。(画面生成時の状態とBluetooth接続検出時に使用)
     *
     * @param name デバイス名(メニュー項目名に使用)
     */
    private void showBluetoothMenu(String name) {
        MenuItem bluetooth = mPopupMenu.getMenu().findItem(R.id.menu_bluetooth);
        bluetooth.setVisible(true);
        // The title joins the device name with the Bluetooth label, for example "Car kit(label)",
        // so the user sees which device is connected.
        String title = String.format("%s(%s)", name, mContext.getString(R.string.text_message_menu_bluetooth));
        bluetooth.setTitle(title);
    }

    /**
     * メニュー項目にヘッドセットを表示する。(画面生成時の状態とヘッドセット接続検出時に使用)
     */
    private void showHeadsetMenu() {
        // The ear piece and headset items are kept mutually exclusive;
        // HeadsetPlug.onHeadsetDisconnected restores the ear piece.
        Menu menu = mPopupMenu.getMenu();
        // 受話口非表示
        menu.findItem(R.id.menu_ear_piece).setVisible(false);
        // ヘッドセット表示
        menu.findItem(R.id.menu_headset).setVisible(true);
    }


    /**
     * スピーカーボタンの画像とスピーカータイプを設定する。
     *
     * @param speaker 設定するスピーカーのタイプ
     */
    private void setSpeakerButton(String speaker) {
        Log.d(TAG, String.format("setSpeakerButton speaker: %s", speaker));
        // mCurrentSpeaker always holds the label passed here; the connection callbacks read it to
        // decide whether their device was in use.
        mCurrentSpeaker = speaker;
        // The headset label is matched exactly and Bluetooth by substring; every other label, the
        // ear piece included, gets the speaker image.
        if (speaker.equals(mContext.getString(R.string.text_message_menu_headset))) {
            speakerButton.setBackgroundResource(R.drawable.btn_smarusu_headset);
        } else if (speaker.contains(mContext.getString(R.string.text_message_menu_bluetooth))) {
            speakerButton.setBackgroundResource(R.drawable.btn_smarusu_bluetooth);
        } else {
            speakerButton.setBackgroundResource(R.drawable.btn_smarusu_speaker);
        }
    }

    /**
     * ヘッドセットを選択したとき、加えてヘッドセット接続時の処理
     */
    private void setHeadsetSelected() {
        // Updates the button and stored route first, then tells the host, which happens only while
        // audio is playing.
        setSpeakerButton(mContext.getString(R.string.text_message_menu_headset));
        changeSpeaker(mContext.getString(R.string.text_message_menu_headset));
    }

    /**
     * スピーカータイプを変更したときにリスナーを呼び出して、スピーカーを変更させる
     */
    private void changeSpeaker(String speaker) {
        // 再生中のみ変更
        if (mLocalPlayback.getState() == LocalPlayback.STATUS_PLAYER_PLAYING && mLocalPlayback.isPlaying()) {
            // Outside active playback only the button and stored label change; the host is not
            // told.
            if (listener != null) {
                listener.onChangeSpeaker(speaker);
            }
        }
    }


    /**
     * スピーカーボタン押下時のイベント処理
     */
    private void speakerItemClick(MenuItem item) {
        Log.d(TAG, "Start speakerItemClick");
        // Each menu pick is logged as a speaker-button analytics event before the route is
        // applied.
        sendButtonEvenForGa(mContext.getString(R.string.text_ga_button_speaker));
        switch (item.getItemId()) {
            case R.id.menu_speaker:
                Log.d(TAG, "selected: speaker");
                setSpeakerButton(mContext.getString(R.string.text_message_menu_speaker));
                // The choice is saved so initMenu and the connection callbacks can restore it
                // later.
                preferences.speaker().put(mContext.getString(R.string.text_message_menu_speaker));
                changeSpeaker(mContext.getString(R.string.text_message_menu_speaker));
                // The route is applied to the player whatever its state, while the host is
                // notified only during playback.
                mLocalPlayback.setSpeaker();
                break;
            case R.id.menu_ear_piece:
                Log.d(TAG, "selected: ear piece");
                setSpeakerButton(mContext.getString(R.string.text_message_menu_ear_piece));
                preferences.speaker().put(mContext.getString(R.string.text_message_menu_ear_piece));
                changeSpeaker(mContext.getString(R.string.text_message_menu_ear_piece));
                mLocalPlayback.setEarphone();
                break;
            case R.id.menu_headset :
                Log.d(TAG, "selected: headset");
                setSpeakerButton(mContext.getString(R.string.text_message_menu_headset));
                preferences.speaker().put(mContext.getString(R.string.text_message_menu_headset));
                changeSpeaker(mContext.getString(R.string.text_message_menu_headset));
                mLocalPlayback.setHeadset();
                break;
            case R.id.menu_bluetooth:
                Log.d(TAG, "selected: bluetooth");
                setSpeakerButton(mContext.getString(R.string.text_message_menu_bluetooth));
                preferences.speaker().put(mContext.getString(R.string.text_message_menu_bluetooth));
                changeSpeaker(mContext.getString(R.string.text_message_menu_bluetooth));
                mLocalPlayback.setBluetooth();
                break;
        }
    }


    /**
     * 再生を停止する
     */
    public void stopPlayback() {
        // Public entry to release: stops the player and timer and clears the text-touch state.
        Log.d(TAG, "Start stopPlayback");
        // プレイヤーのリソース解放
        release();
    }

    public void setMessageId(long messageId) {
        // Used only by textTouch's check; set it before touches can occur.
        mMessageId = messageId;
    }


    /**
     * 再生中かどうかの判定
     *
     * @return 再生中: true, 非再生: false
     */
    public boolean isPlaying() {
        // Delegates to the player; the view keeps no playing flag of its own.
        return mLocalPlayback.isPlaying();
    }
}
