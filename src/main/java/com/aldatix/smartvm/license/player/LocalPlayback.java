/*
 * Plays one audio URL through an Android MediaPlayer on the voice-call stream and reports progress
 * to a PlaybackListener. A status code held in mStatusPlayer (NONE, PREPARED, PLAYING, PAUSE,
 * STOP) decides what play, pause and seekTo do, and setState pushes each change to the listener.
 * Calls must follow a fixed order: start() fetches the AudioManager, setupPlayer(url) creates the
 * player, preparePlayer() begins async preparation, and onPrepared marks it PREPARED before play()
 * can start it. While playing, the class holds audio focus and switches the AudioManager to
 * communication mode. It saves the earlier mode and speaker/SCO routing and restores them when
 * focus is given up or lost.
 */
package com.aldatix.smartvm.license.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.aldatix.smartvm.license.R;

import java.util.concurrent.atomic.AtomicInteger;

public class LocalPlayback implements Playback, 
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, 
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnBufferingUpdateListener,
    AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = LocalPlayback.class.getName();
    /**
     * Status codes stored in mStatusPlayer and passed to PlaybackListener.onPlaybackStatusChanged;
     * NONE means no prepared player, STOP means stopped and needing preparation again.
     */
    public static final int STATUS_PLAYER_NONE = 0;
    public static final int STATUS_PLAYER_PREPARED = 1;
    public static final int STATUS_PLAYER_PLAYING = 2;
    public static final int STATUS_PLAYER_PAUSE = 3;
    public static final int STATUS_PLAYER_STOP = 4;
    private static final float VOLUME_DUCK = 0.2f;
    private static final float VOLUME_NORMAL = 1.0f;
    /**
     * Position captured by releasePlayer so getCurrentStreamPosition can still answer after the
     * player is gone.
     */
    private volatile  int mCurrentPosition = 0;
    /**
     * Guards register/unregister so the receiver is added once and never unregistered when absent,
     * which Context.unregisterReceiver would reject with an exception.
     */
    private volatile boolean mAudioNoisyReceiverRegistered;
    
    private PlaybackListener mPlaybackListener;
    private AtomicInteger mStatusPlayer = new AtomicInteger();
    /**
     * Holds AUDIOFOCUS_GAIN while focus is held, otherwise the last loss code; start() seeds it
     * with AUDIOFOCUS_LOSS so the first play requests focus.
     */
    private AtomicInteger mAudioFocus = new AtomicInteger();
    private final Context mContext;
    private AudioManager mAudioManager = null;
    private MediaPlayer mMediaPlayer = null;
    private IntentFilter mAudioNoisyIntentFilter = null;
    /**
     * Mode saved when focus is gained and put back by restoreAudioManagerSetting; the two flags
     * below snapshot speakerphone and SCO on focus release or loss and are reapplied on the next
     * gain.
     */
    private int mLastAudioManagerMode;
    private boolean mLastIsSpeakerphoneOn;
    private boolean mLastIsBluetoothScoOn;

    public LocalPlayback(Context context){
        this.mContext = context;
        mAudioNoisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    }

    /**
     * Must run before any call that reaches mAudioManager, since that field stays null until here;
     * it also resets the status to NONE and the focus record to loss.
     */
    @Override
    public void start(){
        Log.d(TAG, "Start start");
        mStatusPlayer.set(STATUS_PLAYER_NONE);
        mAudioFocus.set(AudioManager.AUDIOFOCUS_LOSS);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void stop(){
        Log.d(TAG, "Start stop");
        releasePlayer();
    }

    @Override
    public void setPlaybackListener(PlaybackListener listener){
        this.mPlaybackListener = listener;
    }

    /**
     * Builds a fresh player with this object as every listener and sets the source without
     * preparing, so the status is left as it was. On any exception the player is released and
     * false is returned.
     */
    @Override
    public boolean setupPlayer(String url){
        Log.d(TAG, "Start setupPlayer: " + String.format("%s", url));
        boolean result = true;
        try{
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setLooping(false);
            // Voice-call stream, matching the stream used for the focus request and for muting in
            // onPrepared.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mMediaPlayer.setDataSource(url);
        } catch(Exception ex) {
            Log.e(TAG, "setupPlayer error", ex);
            result = false;
            releasePlayer();
        }
        Log.d(TAG, "End setPlayer: " + String.format("%s", Boolean.toString(result)));
        return result;
    }

    /**
     * Resets the status to NONE first and saves the current position before the player is nulled,
     * then drops focus and the noisy receiver; safe to call with no player.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void releasePlayer(){
        Log.d(TAG, "Start releasePlayer");
        Log.d(TAG, "set status player: " + String.format("%d", STATUS_PLAYER_NONE));
        mStatusPlayer.set(STATUS_PLAYER_NONE);
        mCurrentPosition = getCurrentStreamPosition();
        giveUpAudioFocus();
        unregisterAudioNoisyReceiver();
        if(mMediaPlayer != null){
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Returns true only when prepareAsync was accepted; the real outcome arrives later through
     * onPrepared or onError. Returns false with no player or in a state that refuses preparation.
     */
    @Override
    public boolean preparePlayer(){
        Log.d(TAG, "Start preparePlayer");
        boolean result = false;
        if(mMediaPlayer == null){
            return result;
        }
        try{
            mMediaPlayer.prepareAsync();
            result = true;
        } catch(IllegalStateException ex) {
            Log.e(TAG, "error prepareAsync", ex);
        }
        Log.d(TAG, "End preparePlayer: " + String.format("%s", Boolean.toString(result)));
        return result;
    }

    /**
     * Acts as a play/pause toggle driven by status: PLAYING pauses, PREPARED and PAUSE start. STOP
     * prepares again because a stopped MediaPlayer cannot start directly, and falls back to stop
     * if that fails. NONE does nothing, for example while preparation is still pending.
     */
    @Override
    public void play(){
        Log.d(TAG, "Start play");
        if(mMediaPlayer == null){
            return;
        }
        Log.d(TAG, "status player: " + String.format("%d", mStatusPlayer.get()));
        switch(mStatusPlayer.get()){
            case STATUS_PLAYER_STOP:
                if(!preparePlayer()){
                    setStop();
                }
                break;
            case STATUS_PLAYER_PREPARED:
                setStart();
                break;
            case STATUS_PLAYER_PLAYING:
                setPause();
                break;
            case STATUS_PLAYER_PAUSE:
                setStart();
                break;
            case STATUS_PLAYER_NONE:
            default:
                break;
        }
    }

    /**
     * Only PLAYING is paused; a stopped player is re-prepared as in play(), and every other status
     * is left untouched.
     */
    @Override
    public void pause(){
        Log.d(TAG, "Start pause");
        if(mMediaPlayer == null){
            return;
        }
        Log.d(TAG, "status player: " + String.format("%d", mStatusPlayer.get()));
        switch(mStatusPlayer.get()){
            case STATUS_PLAYER_STOP:
                if(!preparePlayer()){
                    setStop();
                }
                break;
            case STATUS_PLAYER_PLAYING:
                setPause();
                break;
            case STATUS_PLAYER_NONE:
            case STATUS_PLAYER_PREPARED:
            case STATUS_PLAYER_PAUSE:
            default:
                break;
        }
    }

    /**
     * Only logs; stopping happens through setStop on completion or errors.
     */
    @Override
    public void playStop() {
        Log.d(TAG, "Start playStop");
    }

    @Override
    public int getState() {
        int result = mStatusPlayer.get();
        Log.d(TAG, "getState: " + String.format("%d", result));
        return result;
    }

    @Override
    public boolean isPlaying(){
        boolean result = false;
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            result =  true;
        }
        Log.d(TAG, "isPlaying: " + String.format("%s", result));
        return result;
    }

    /**
     * Live player position when a player exists, else the value stored at the last release (0
     * initially).
     */
    @Override
    public int getCurrentStreamPosition(){
        int result = mCurrentPosition;
        if(mMediaPlayer != null){
            result =  mMediaPlayer.getCurrentPosition();
        }
        return result;
    }

    /**
     * Seeks only in PREPARED, PLAYING or PAUSE, with the result reported via onSeekComplete. From
     * STOP it only re-prepares and does not apply whereto; an IllegalStateException moves the
     * player to STOP.
     */
    @Override
    public void seekTo(int whereto){
        Log.d(TAG, "Start seekTo: " + String.format("%d", whereto));
        if(mMediaPlayer == null){
            return;
        }
        Log.d(TAG, "status player: " + String.format("%d", mStatusPlayer.get()));
        switch(mStatusPlayer.get()){
            case STATUS_PLAYER_PREPARED:
            case STATUS_PLAYER_PLAYING:
            case STATUS_PLAYER_PAUSE:
                try{
                    mMediaPlayer.seekTo(whereto);
                } catch(IllegalStateException ex) {
                    Log.e(TAG, "error seekTo", ex);
                    setStop();
                }
                break;
            case STATUS_PLAYER_STOP:
                if(!preparePlayer()){
                    setStop();
                }
                break;
            case STATUS_PLAYER_NONE:
            default:
                break;
        }
    }

    /**
     * Routes to Bluetooth only when SCO or A2DP is already on; otherwise nothing changes.
     */
    @Override
    public void setBluetooth() {
        Log.d(TAG, "Start setBluetooth");
        if((mAudioManager.isBluetoothScoOn() == true) || (mAudioManager.isBluetoothA2dpOn() == true)){
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
        }
    }

    @Override
    public void setSpeaker() {
        Log.d(TAG, "Start setSpeaker");
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.setSpeakerphoneOn(true);
    }

    @Override
    public void setEarphone() {
        Log.d(TAG, "Start setEarphone");
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
    }

    /**
     * Falls back to earpiece-style routing only if a wired headset is plugged in; otherwise
     * routing is left unchanged.
     */
    @Override
    public void setHeadset() {
        Log.d(TAG, "Start setHeadset");
        if( mAudioManager.isWiredHeadsetOn() == true ) {
            //AudioManagerの設定をスピーカーフォンからヘッドセットに変更
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "Start onSeekComplete: " + String.format("%d", mp.getCurrentPosition()));
        if(mPlaybackListener != null){
            mPlaybackListener.onSeekComplete();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent){
        Log.d(TAG, "Start onBufferingUpdate " + String.format("%d%%", percent));
        if(mPlaybackListener != null){
            mPlaybackListener.onBufferingUpdate(percent);
        }
    }

    /**
     * Playback reaching its end is recorded as STOP, so the next play() prepares the player again.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        Log.d(TAG, "Start onCompletion");
        setStop();
        if(mPlaybackListener != null){
            mPlaybackListener.onCompletion();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.d(TAG, "Start onPrepared");
        Log.d(TAG, "set status player: " + String.format("%d", STATUS_PLAYER_PREPARED));
        // Set directly instead of through setState, so the listener hears about preparation
        // through onPrepared(duration) rather than onPlaybackStatusChanged.
        mStatusPlayer.set(STATUS_PLAYER_PREPARED);
        // 無音で一度再生して先頭に戻す
        setMute(true);
        mMediaPlayer.start();
        mMediaPlayer.pause();
        mMediaPlayer.seekTo(0);
        setMute(false);
        if(mPlaybackListener != null){
            mPlaybackListener.onPrepared(player.getDuration());
        }
    }

    /**
     * Releases the player, which returns the status to NONE, before telling the listener; false
     * means the error is not reported as handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "media player error: " + String.format("what=%d, extra=%d", what, extra));
        releasePlayer();
        if(mPlaybackListener != null){
            mPlaybackListener.onError(what, extra);
        }
        return false;
    }

    /**
     * Runs only when the player is actually playing; pausing also gives up focus and the noisy
     * receiver, so the next start must win focus again.
     */
    private void setPause(){
        Log.d(TAG, "Start setPause");
        if(mMediaPlayer.isPlaying()){
            try{
                mMediaPlayer.pause();
                giveUpAudioFocus();
                unregisterAudioNoisyReceiver();
                setState(STATUS_PLAYER_PAUSE);
            } catch(IllegalStateException ex) {
                Log.e(TAG, "error pause", ex);
                setStop();
            }
        }
    }

    /**
     * Starts only after audio focus is won; if focus is denied nothing changes and the status
     * stays as it was. Routing is chosen from the "speaker" preference. The speaker text must
     * match exactly, while earpiece and Bluetooth are matched by substring. Anything else,
     * including an empty or missing preference, goes to setHeadset.
     */
    private void setStart(){
        Log.d(TAG, "Start setStart");
        if(!mMediaPlayer.isPlaying()){
            try{
                boolean focus = tryToGetAudioFocus();
                if(focus){
                    registerAudioNoisyReceiver();
                    SharedPreferences prefs = mContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
                    String externalType = prefs.getString("speaker", "");
                    if(externalType.equals(mContext.getString(R.string.text_message_menu_speaker))){
                        setSpeaker();
                    } else if(externalType.contains(mContext.getString(R.string.text_message_menu_ear_piece))){
                        setEarphone();
                    } else if(externalType.contains(mContext.getString(R.string.text_message_menu_bluetooth))){
                        setBluetooth();
                    } else {
                        setHeadset();
                    }
                    Log.d(TAG, "current position: " + String.format("%d", mMediaPlayer.getCurrentPosition()));
                    mMediaPlayer.start();
                    setState(STATUS_PLAYER_PLAYING);
                }
            } catch(IllegalStateException ex) {
                Log.e(TAG, "error start", ex);
                setStop();
            }
        }
    }

    /**
     * Callers check that mMediaPlayer exists before reaching here; focus is released before the
     * player stops.
     */
    private void setStop(){
        Log.d(TAG, "Start setStop");
        giveUpAudioFocus();
        mMediaPlayer.stop();
        setState(STATUS_PLAYER_STOP);
    }

    private void setState(int statusPlayer){
        Log.d(TAG, "set status player: " + String.format("%d", statusPlayer));
        mStatusPlayer.set(statusPlayer);
        if(mPlaybackListener != null){
            mPlaybackListener.onPlaybackStatusChanged(statusPlayer);
        }
    }

    private void registerAudioNoisyReceiver() {
        if (!mAudioNoisyReceiverRegistered) {
            mContext.registerReceiver(mAudioNoisyReceiver, mAudioNoisyIntentFilter);
            mAudioNoisyReceiverRegistered = true;
        }
    }

    private void unregisterAudioNoisyReceiver() {
        if (mAudioNoisyReceiverRegistered) {
            mContext.unregisterReceiver(mAudioNoisyReceiver);
            mAudioNoisyReceiverRegistered = false;
        }
    }
    
    /**
     * Requests focus only when it is not already recorded as GAIN. On success it saves the current
     * mode, switches to MODE_IN_COMMUNICATION, and reapplies the speakerphone and SCO state
     * captured at the last release or loss.
     */
    private boolean tryToGetAudioFocus() {
        Log.d(TAG, "Start tryToGetAudioFocus: " + String.format("%d", mAudioFocus.get()));
        boolean result = false;
        if(mAudioFocus.get() == AudioManager.AUDIOFOCUS_GAIN){
            result = true;
        } else {
            int res = mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
            if(res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                mAudioFocus.set(AudioManager.AUDIOFOCUS_GAIN);
                result = true;
            }
        }
        if(result) {
            saveAudioManagerSetting();
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setSpeakerphoneOn(mLastIsSpeakerphoneOn);
            if(mLastIsBluetoothScoOn == true){
                setBluetooth();
            }
        }
        Log.d(TAG, "END tryToGetAudioFocus: " + String.format( "%s", Boolean.toString( result )));
        return result;
    }

    /**
     * Focus is marked lost only if abandonment is granted. Routing is snapshotted and the saved
     * mode restored even when focus was not held, for example on a release with nothing playing.
     */
    private void giveUpAudioFocus() {
        Log.d(TAG, "Start giveUpAudioFocus");
        if (mAudioFocus.get() == AudioManager.AUDIOFOCUS_GAIN) {
            int res = mAudioManager.abandonAudioFocus(this);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus.set(AudioManager.AUDIOFOCUS_LOSS);
            }
        }
        mLastIsSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
        mLastIsBluetoothScoOn = mAudioManager.isBluetoothScoOn();
        restoreAudioManagerSetting();
    }

    private void saveAudioManagerSetting(){
        mLastAudioManagerMode = mAudioManager.getMode();

        Log.d(TAG,"Save setting" +
                " mode: " + String.format("%d", mLastAudioManagerMode));
    }

    /**
     * Puts back the mode saved at the last focus gain and always turns SCO off; routing flags are
     * reapplied later by tryToGetAudioFocus.
     */
    private void restoreAudioManagerSetting(){
        Log.d(TAG, "restore setting" +
                " mode: " + String.format("%d", mLastAudioManagerMode));

        mAudioManager.setMode(mLastAudioManagerMode);
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
    }

    /**
     * On Android 4.2.2 every focus change is ignored, so focus state and playback are left as they
     * were.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "Start onAudioFocusChange" +
                " focusChange: " + String.format("%d", focusChange));

        /////////////////////////////////////////////////////////
        // Androidのバージョンによる設定項目
        String osVersion = android.os.Build.VERSION.RELEASE;
        if (osVersion.equals("4.2.2")) {
            Log.d(TAG, "osVersion: " + String.format("%s", osVersion));
            return;
        }
        /////////////////////////////////////////////////////////

        int oldFocus = mAudioFocus.get();
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocus.set(focusChange);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mAudioFocus.set(focusChange);
                mLastIsSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
                mLastIsBluetoothScoOn = mAudioManager.isBluetoothScoOn();
                restoreAudioManagerSetting();
                break;
            default:
                Log.e(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
                break;
        }
        configMediaPlayerState(oldFocus);
    }

    /**
     * Pauses only on a move from GAIN to any other focus while PLAYING. Example: GAIN then
     * LOSS_TRANSIENT while playing calls setPause. Because focus is already recorded as lost,
     * giveUpAudioFocus skips abandonment, and the status becomes PAUSE. Regaining focus never
     * resumes playback.
     */
    private void configMediaPlayerState(int oldFocus) {
        Log.d(TAG, "Start configMediaPlayerState" +
                " oldFocus: " + String.format("%d", oldFocus));
        int newFocus = mAudioFocus.get();
        switch(oldFocus){
            case AudioManager.AUDIOFOCUS_GAIN:
                if((newFocus != AudioManager.AUDIOFOCUS_GAIN) && (mStatusPlayer.get() == STATUS_PLAYER_PLAYING)){
                    setPause();
                }
                break;
            case AudioManager.AUDIOFOCUS_NONE:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //何も実装すること無し
                break;
        }
    }

    /**
     * Registered while playing; on the noisy broadcast it only logs and does not pause playback.
     */
    private final BroadcastReceiver mAudioNoisyReceiver =
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    Log.d(TAG, "action audio becoming noisy onReceive");
                }
            }
        };

    /**
     * API 23 and later mute through adjustStreamVolume; older releases use the deprecated
     * setStreamMute, both on the voice-call stream.
     */
    @SuppressWarnings("deprecation")
    private void setMute(boolean isMute) {
        Log.d(TAG, "Start setMute");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(isMute){
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_MUTE, 0);
            } else {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_UNMUTE, 0);
            }
        } else {
            if(isMute){
                mAudioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, true);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
            }
        }
    }
}
