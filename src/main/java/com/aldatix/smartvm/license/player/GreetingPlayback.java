/*
 * Plays one greeting audio URI through a single MediaPlayer, keeps its own status in an atomic
 * integer and reports status changes to an optional listener. The expected call order is start to
 * obtain the AudioManager, setupPlayer with a URI, and preparePlayer to begin asynchronous
 * preparation, then play once onPrepared has marked the player prepared. play toggles between
 * playing and stopped, and from stopped it prepares again. Audio focus is requested before each
 * start and abandoned on each stop. Losing focus, or an unplugged headset, stops playback while
 * playing. releasePlayer frees everything and returns the status to none.
 */
package com.aldatix.smartvm.license.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class GreetingPlayback implements Playback, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {

	/** log */
	private static final String TAG = GreetingPlayback.class.getName();

	/**
	 * Status values held in mStatusPlayer and passed to the listener. NONE means there is no
	 * prepared player; STOP means stopped, and the player must be prepared again before it can
	 * play.
	 */
	public static final int STATUS_PLAYER_NONE = 0;

	public static final int STATUS_PLAYER_PREPARED = 1;

	public static final int STATUS_PLAYER_PLAYING = 2;

	public static final int STATUS_PLAYER_PAUSE = 3;

	public static final int STATUS_PLAYER_STOP = 4;

	private AudioManager mAudioManager = null;

	private MediaPlayer mMediaPlayer = null;

	/**
	 * Prevents double registration; Context.unregisterReceiver throws for a receiver that is not
	 * registered.
	 */
	private volatile boolean mAudioNoisyReceiverRegistered;

	private IntentFilter mAudioNoisyIntentFilter = null;

	/**
	 *
	 * When we get an ACTION_AUDIO_BECOMING_NOISY intent, we stop playback (if
	 * we're playing). This can happen
	 *
	 * if the user is playing our audio content, but unplugs their headphones.
	 *
	 */
	private final BroadcastReceiver mAudioNoisyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent
					.getAction())) {
				Log.d(TAG, "action audio becoming noisy onReceive");
				if (mStatusPlayer.get() == STATUS_PLAYER_PLAYING) {
					setStop();
				}
			}
		}
	};

	private PlaybackListener mPlaybackListener;

	private final Context mContext;

	/**
	 * Starts at 0, which is STATUS_PLAYER_NONE.
	 */
	private AtomicInteger mStatusPlayer = new AtomicInteger();

	/**
	 * Holds an AudioManager AUDIOFOCUS_* value and starts at 0 until start sets AUDIOFOCUS_LOSS.
	 */
	private AtomicInteger mAudioFocus = new AtomicInteger();

	/**
	 *
	 * コンストラクタ
	 *
	 * @param context
	 */
	public GreetingPlayback(Context context) {

		this.mContext = context;

		// create an audio noisy intent filter
		this.mAudioNoisyIntentFilter = new IntentFilter(
				AudioManager.ACTION_AUDIO_BECOMING_NOISY);

	}

	@Override
	public void start() {

		Log.d(TAG, "Start start");

		this.mStatusPlayer.set(STATUS_PLAYER_NONE);

		// Focus is assumed lost, so the first setStart makes a real request. start must run before
		// play, because tryToGetAudioFocus uses mAudioManager without a null check.
		this.mAudioFocus.set(AudioManager.AUDIOFOCUS_LOSS);

		// 音声フォーカス制御オブジェクト生成
		this.mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

	}

	@Override
	public void stop() {
		Log.d(TAG, "Start stop");

		// 再生リソース解放

		releasePlayer();
	}

	@Override
	public void setPlaybackListener(PlaybackListener listener) {
		this.mPlaybackListener = listener;
	}

	@Override
	public boolean setupPlayer(String mediaUri) {

		Log.d(TAG, String.format("Start setupPlayer: %s", mediaUri));

		boolean result = true;

		try {
			// プレイヤーの生成とリスナー設定

			if (this.mMediaPlayer == null) {
				// An existing player is reused. setDataSource on a player that already has a
				// source throws IllegalStateException, which the catch turns into a release and a
				// false result.
				this.mMediaPlayer = new MediaPlayer();
			}

			this.mMediaPlayer.setOnBufferingUpdateListener(this);
			this.mMediaPlayer.setOnCompletionListener(this);
			this.mMediaPlayer.setOnErrorListener(this);
			this.mMediaPlayer.setOnPreparedListener(this);
			this.mMediaPlayer.setOnSeekCompleteListener(this);

			// MediaPlayer上で音楽をループさせるか
			this.mMediaPlayer.setLooping(false);

			// ストリームタイプを指定(ここではAudioManager.STREAM_MUSIC)
			this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// 再生するデータソースを指定
			this.mMediaPlayer.setDataSource(mediaUri);

		} catch (Exception ex) {

			Log.e(TAG, "setupPlayer error", ex);

			// Releasing on failure means the next setupPlayer creates a fresh player.
			releasePlayer();

			result = false;
		}

		Log.d(TAG, String.format("End setPlayer: %s", String.valueOf(result)));

		return result;
	}

	@Override
	public void releasePlayer() {

		Log.d(TAG, "Start releasePlayer");

		// ステータス更新

		Log.d(TAG, String.format("set status player: %d", STATUS_PLAYER_NONE));

		this.mStatusPlayer.set(STATUS_PLAYER_NONE);

		// 音声フォーカス開放

		giveUpAudioFocus();

		// BroadcastReceiver解除

		unregisterAudioNoisyReceiver();

		// リソースの解放

		if (mMediaPlayer != null) {

			// reset followed by release frees the native player; nulling the field makes the later
			// null checks in play, playStop and preparePlayer turn them into no-ops.
			mMediaPlayer.reset();

			mMediaPlayer.release();

			mMediaPlayer = null;
		}

	}

	@Override
	public boolean preparePlayer() {

		Log.d(TAG, "Start preparePlayer");

		boolean result = false;

		// Returns false without a player. Success only starts preparation: status stays unchanged
		// until onPrepared sets PREPARED, and play does nothing before then.
		if (this.mMediaPlayer != null) {

			try {

				// 非同期で再生準備を開始
				this.mMediaPlayer.prepareAsync();

				result = true;

			} catch (IllegalStateException ex) {

				Log.e(TAG, "error prepareAsync", ex);
			}

			Log.d(TAG,
					String.format("End preparePlayer: %s",
							String.valueOf(result)));

		}
		return result;
	}

	@Override
	public void play() {

		Log.d(TAG, "Start play");

		if (this.mMediaPlayer != null) {

			Log.d(TAG, String.format("status player: %d", mStatusPlayer.get()));

			// PREPARED or PAUSE starts playback and PLAYING stops it, so play acts as a toggle.
			// STOP prepares asynchronously again and waits for onPrepared, and NONE does nothing.
			switch (mStatusPlayer.get()) {

			case STATUS_PLAYER_PREPARED:
			case STATUS_PLAYER_PAUSE:
				setStart();
				break;
			case STATUS_PLAYER_PLAYING:
				setStop();
				break;

			case STATUS_PLAYER_STOP:

				// After MediaPlayer.stop the player must be prepared again before start; if
				// prepareAsync throws, setStop keeps the status at STOP.
				if (!preparePlayer()) {

					setStop();
				}
				break;
			default:
				break;

			}
		}
	}

	@Override
	public void pause() {
		Log.d(TAG, "Start pause");
	}

	@Override
	public void playStop() {
		Log.d(TAG, "Start playStop");

		if (this.mMediaPlayer != null) {

			Log.d(TAG, String.format("status player: %d", mStatusPlayer.get()));

			// NONE and STOP are ignored, so stopping an already stopped or unprepared player
			// changes nothing.
			switch (mStatusPlayer.get()) {

			case STATUS_PLAYER_PREPARED:
			case STATUS_PLAYER_PLAYING:
			case STATUS_PLAYER_PAUSE:

				setStop();
				break;
			default:
				break;

			}

		}
	}

	@Override
	public int getState() {

		int state = this.mStatusPlayer.get();

		Log.d(TAG, String.format("getState: %d", state));

		return state;

	}

	@Override
	public boolean isPlaying() {

		boolean result = false;

		if (this.mMediaPlayer != null) {

			// Reads the MediaPlayer itself rather than mStatusPlayer, so the result can differ
			// from getState, for example while preparation is pending.
			result = this.mMediaPlayer.isPlaying();
		}

		Log.d(TAG, String.format("isPlaying: %s", String.valueOf(result)));

		return result;
	}

	@Override
	public int getCurrentStreamPosition() {

		Log.d(TAG, "Start getCurrentStreamPosition");

		return 0;
	}

	@Override
	public void seekTo(int position) {
		Log.d(TAG, String.format("Start seekTo: %d", position));
	}

	@Override
	public void setBluetooth() {
		Log.d(TAG, "Start setBluetooth");
	}

	@Override
	public void setSpeaker() {
		Log.d(TAG, "Start setSpeaker");
	}

	@Override
	public void setEarphone() {
		Log.d(TAG, "Start setEarphone");
	}

	@Override
	public void setHeadset() {
		Log.d(TAG, "Start setHeadset");
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

		Log.d(TAG,
				String.format("Start onSeekComplete: %d",
						mp.getCurrentPosition()));

		if (this.mPlaybackListener != null) {

			this.mPlaybackListener.onSeekComplete();
		}
	}

	/**
	 *
	 * Notifies the listener of the buffering progress.
	 *
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

		Log.d(TAG, String.format("Start onBufferingUpdate %d%%", percent));

		if (this.mPlaybackListener != null) {

			this.mPlaybackListener.onBufferingUpdate(percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {

		Log.d(TAG, "Start onCompletion");
		// Stopping first puts the status at STOP before the listener hears of completion, so the
		// next play prepares again.
		setStop();

		if (this.mPlaybackListener != null) {

			this.mPlaybackListener.onCompletion();
		}

	}

	@Override
	public void onPrepared(MediaPlayer player) {

		Log.d(TAG, "Start onPrepared");

		// プレイヤーの準備が完了

		// フラグを更新

		Log.d(TAG, String.format("set status player: %d", STATUS_PLAYER_PREPARED));

		// Set directly rather than through setState, so the listener learns of readiness through
		// onPrepared, not onPlaybackStatusChanged.
		this.mStatusPlayer.set(STATUS_PLAYER_PREPARED);

		if (this.mPlaybackListener != null) {

			// MediaPlayer.getDuration reports milliseconds.
			this.mPlaybackListener.onPrepared(player.getDuration());
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		Log.e(TAG, String.format("media player error: what=%d, extra=%d", what,
				extra));

		// After an error the player is gone and the status is NONE, so playback needs setupPlayer
		// and preparePlayer again.
		releasePlayer();

		if (this.mPlaybackListener != null) {

			this.mPlaybackListener.onError(what, extra);
		}

		return false;
	}

	private void setStart() {

		Log.d(TAG, "Start setStart");

		// Only reached from play, which has already checked that mMediaPlayer is non-null.
		if (!this.mMediaPlayer.isPlaying()) {

			try {

				// AudioFocus取得

				boolean focus = tryToGetAudioFocus();

				// If focus is refused, nothing changes: no receiver is registered, playback does
				// not start and the status keeps its value.
				if (focus) {

					// BecomingNoisyレシーバの登録

					registerAudioNoisyReceiver();

					// 音声再生開始

					mMediaPlayer.start();

					setState(STATUS_PLAYER_PLAYING);

				}

			} catch (IllegalStateException ex) {

				Log.e(TAG, "error start", ex);

				setStop();
			}

		}
	}

	private void setStop() {

		// 再生停止
		Log.d(TAG, "Start setStop");

		// Focus and the receiver are released before stop, so they are freed even if stop throws.
		// The status becomes STOP only when stop succeeds.
		try {

			// 音声フォーカス開放

			giveUpAudioFocus();

			// BroadcastReceiver解除

			unregisterAudioNoisyReceiver();

			// 停止

			mMediaPlayer.stop();

			setState(STATUS_PLAYER_STOP);

		} catch (IllegalStateException ex) {

			Log.e(TAG, "error pause", ex);
		}
	}

	/**
	 * The only path that both updates the status and notifies onPlaybackStatusChanged;
	 * releasePlayer and onPrepared set the status without this notification.
	 */
	private void setState(int state) {

		Log.d(TAG, String.format("set status player: %d", state));
		this.mStatusPlayer.set(state);

		if (this.mPlaybackListener != null) {

			this.mPlaybackListener.onPlaybackStatusChanged(state);
		}
	}

	/**
	 *
	 * AUDIO_BECOMING_NOISYを受信するBroadcastReceiverを登録
	 *
	 */
	private void registerAudioNoisyReceiver() {

		if (!mAudioNoisyReceiverRegistered) {

			mContext.registerReceiver(mAudioNoisyReceiver,
					mAudioNoisyIntentFilter);

			mAudioNoisyReceiverRegistered = true;
		}
	}

	/**
	 *
	 * AUDIO_BECOMING_NOISYを受信するBroadcastReceiverを解除
	 *
	 */
	private void unregisterAudioNoisyReceiver() {

		if (mAudioNoisyReceiverRegistered) {
			mContext.unregisterReceiver(mAudioNoisyReceiver);

			mAudioNoisyReceiverRegistered = false;
		}
	}

	private boolean tryToGetAudioFocus() {

		Log.d(TAG, String.format("Start tryToGetAudioFocus: %d",
				mAudioFocus.get()));

		boolean result = false;

		// A held grant is reused, so repeated starts make only one focus request while the state
		// stays at GAIN.
		if (this.mAudioFocus.get() == AudioManager.AUDIOFOCUS_GAIN) {

			result = true;

		} else {

			int focus = this.mAudioManager.requestAudioFocus(this,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);

			// The state is recorded only on a grant; a denial leaves the previous value.
			if (focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

				this.mAudioFocus.set(AudioManager.AUDIOFOCUS_GAIN);

				result = true;
			}
		}

		Log.d(TAG, String.format("END tryToGetAudioFocus: %s",
				String.valueOf(result)));

		return result;
	}

	private void giveUpAudioFocus() {

		Log.d(TAG, "Start giveUpAudioFocus");

		// If abandoning is not granted, the state stays at GAIN, so a later stop or release tries
		// again.
		if (mAudioManager != null
				&& this.mAudioFocus.get() == AudioManager.AUDIOFOCUS_GAIN) {

			int res = mAudioManager.abandonAudioFocus(this);

			if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

				this.mAudioFocus.set(AudioManager.AUDIOFOCUS_LOSS);
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {

		Log.d(TAG, String.format(
				"Start onAudioFocusChange focusChange: %d", focusChange));

		// Captured before the update so that configMediaPlayerState can compare the old and new
		// states.
		int oldFocus = this.mAudioFocus.get();

		switch (focusChange) {

		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

			// Transient and duck-able losses are recorded as well, so each kind of loss leads to a
			// stop rather than a lower volume.
			this.mAudioFocus.set(focusChange);
			break;

		case AudioManager.AUDIOFOCUS_GAIN:
			this.mAudioFocus.set(focusChange);
			break;

		default:

			// An unknown value leaves the state unchanged, so configMediaPlayerState sees no
			// transition and does nothing.
			Log.e(TAG, String
					.format("onAudioFocusChange: Ignoring unsupported focusChange: %d",
							focusChange));

			break;
		}

		configMediaPlayerState(oldFocus);
	}

	/**
	 *
	 * Called when the current audio focus changes. Stops playback if audio
	 * focus was held before and has been lost while playing.
	 *
	 * @param oldFocus
	 */
	private void configMediaPlayerState(int oldFocus)
	{

		Log.d(TAG, String.format("Start configMediaPlayerState oldFocus: %d",
				oldFocus));

		int newFocus = this.mAudioFocus.get();

		// Only a move away from GAIN matters. For example, GAIN then LOSS_TRANSIENT while PLAYING
		// stops playback, but regaining GAIN does not restart it.
		switch (oldFocus) {
		case AudioManager.AUDIOFOCUS_GAIN:

			if (newFocus != AudioManager.AUDIOFOCUS_GAIN) {

				if (mStatusPlayer.get() == STATUS_PLAYER_PLAYING) {

					setStop();
				}
			}
			break;
		}

	}

}
