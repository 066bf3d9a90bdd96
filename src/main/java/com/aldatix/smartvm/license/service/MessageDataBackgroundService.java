/*
 * Downloads the voice files for a batch of messages so the message list can be shown offline. Each
 * start command reads a list of message maps from the intent and turns each map into a download
 * through VoiceUtil, all merged into one stream. Per-message download errors become null items, so
 * one failure does not stop the rest. The stream completes or fails, then calls stopSelf with that
 * command's startId, and onDestroy cancels any downloads still running.
 */
package com.aldatix.smartvm.license.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.aldatix.smartvm.license.constant.AppConst;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.util.VoiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

import roboguice.service.RoboService;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * DESCRIPTION   Message一覧表示のオフラインデータ制御クラス
 */
@EService
public class MessageDataBackgroundService extends RoboService {
    private static final String TAG = MessageDataBackgroundService.class.getName();

    /**
     * Static, so every service instance and every start command shares this one thread for
     * subscribing the message stream, and it lives as long as the process.
     */
    private static ExecutorService serviceSingleExec = Executors.newSingleThreadExecutor();

    @Bean
    AdapterUtil adapterUtil;

    @Bean
    VoiceUtil voiceUtil;

    /**
     * Holds every pipeline started by onStartCommand, so onDestroy can cancel them all in one
     * call.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Start onStartCommand");

        ArrayList<HashMap<String, String>> msgDataLists = getDataLists(intent);

        // The list is null when the intent is null, the extra is missing, or the cast fails. The
        // no-argument stopSelf stops the service even if other start commands are still
        // downloading.
        if(msgDataLists == null) {
            stopSelf();
        } else {
            getOfflineMessageData(msgDataLists, startId);
        }

        // If the process is killed, the system does not recreate the service to redeliver this
        // intent, so unfinished downloads are dropped.
        return Service.START_NOT_STICKY;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<HashMap<String, String>> getDataLists (Intent intent){
        Log.d(TAG, "Start getDataLists");

        ArrayList<HashMap<String, String>> msgDataLists = null;
        if (intent != null) {
            try {
                // Only the outer ArrayList type is checked at run time, so a list holding other
                // element types would fail later, not here. A failing cast is caught and logged,
                // and null is returned.
                msgDataLists = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra(AppConst.EXTRA_KEY_MESSAGE_DATA_LIST);
            } catch (Exception e) {
                Log.e(TAG, "getDataLists: cast error", e);
            }
        }

        return msgDataLists;
    }

    private void getOfflineMessageData(ArrayList<HashMap<String, String>> msgDataLists, final int startId) {
        Log.d(TAG, "Start getOfflineMessageData");

        subscriptions.add(Observable.from(msgDataLists)
                        .flatMap(new Func1<HashMap<String, String>, Observable<File>>() {
                                    @Override
                                    public Observable<File> call(HashMap<String, String> msgData) {
                                        // The id stays -1 when the map has no id entry. A value
                                        // such as "12" parses to 12, but a non-numeric value
                                        // throws here, and that error goes to onError, ending the
                                        // whole batch.
                                        long messageId = -1;
                                        String strMessageId = msgData.get(AppConst.HASH_MAP_KEY_MESSAGE_ID);
                                        if (strMessageId != null) {
                                            messageId = Long.parseLong(strMessageId);
                                        }
                                        String voiceUrl = msgData.get(AppConst.HASH_MAP_KEY_VOICE_URL);
                                        Log.d(TAG, String.format("Download voice file messageId: %d voiceUrl: %s", messageId, voiceUrl));
                                        String displayName = msgData.get(AppConst.HASH_MAP_KEY_DISPLAY_NAME);
                                        String receiveTime = msgData.get(AppConst.HASH_MAP_KEY_RECEIVE_TIME);

                                        return voiceUtil.downloadFileFromApiObservable(messageId, voiceUrl, displayName, receiveTime)
                                                .onErrorResumeNext(new Func1<Throwable, Observable<? extends File>>() {
                                                    @Override
                                                    public Observable<? extends File> call(Throwable throwable) {
                                                        Log.e(TAG, "Continue Download error", throwable);
                                                        // Turning an error into a single null item lets
                                                        // flatMap carry on with the other messages; onNext
                                                        // then logs "No file".
                                                        return Observable.just(null);
                                                    }
                                                });
                                    }
                                }
                        )
                        .subscribeOn(Schedulers.from(serviceSingleExec))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                                    @Override
                                    public void onCompleted() {
                                        Log.d(TAG, "Start onCompleted");
                                        // stopSelf with this startId only stops the service if no
                                        // later start command has arrived, so a newer batch keeps
                                        // it running.
                                        stopSelf(startId);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.e(TAG, "onError: downloadVoiceCache", e);
                                        stopSelf(startId);
                                    }

                                    @Override
                                    public void onNext(File voiceCache) {
                                        Log.d(TAG, String.format("Download voice cache: %s", (voiceCache != null ? voiceCache.getAbsolutePath() : "No file")));
                                    }
                                }
                        )
        );
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Start onDestroy");
        // Cancels downloads still in flight, so no callback reaches the main thread after the
        // service is destroyed.
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
