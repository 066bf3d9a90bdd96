/*
 * Contract for a single-track player: set up a URL, prepare it, then play, pause, seek, choose an
 * output route, and release it. Events come back through PlaybackListener.
 */
package com.aldatix.smartvm.license.player;

public interface Playback {

    void start();
    void stop();
    void setPlaybackListener(PlaybackListener listener);
    boolean setupPlayer(String url);
    void releasePlayer();
    boolean preparePlayer();
    void play();
    void pause();
    void playStop();
    int getState();
    boolean isPlaying();
    int getCurrentStreamPosition();
    void seekTo(int whereto);
    void setBluetooth();
    void setSpeaker();
    void setEarphone();
    void setHeadset();

    /**
     * Callbacks raised by the player; onPrepared carries the track duration, and
     * onPlaybackStatusChanged carries one of the implementation's status codes.
     */
    interface PlaybackListener {
        void onCompletion();
        void onPlaybackStatusChanged(int state);
        void onPrepared(int duration);
        void onBufferingUpdate(int percent);
        void onSeekComplete();
        void onError(int what, int extra);
    }
}
