/*
 * Runs one SQS receive per start request and reports its outcome to the app through a local
 * broadcast. onStartCommand reads the queue URL and credentials from the intent extras and
 * subscribes to a deferred receive. The receive runs on a single thread shared by every instance,
 * so receives run one after another. Each outcome is broadcast with error kind 0 for success or 1
 * for failure plus a message. Broadcasting stops the service, and onDestroy then cancels any
 * remaining subscriptions.
 */
package com.aldatix.smartvm.license.service;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.constant.AppConst;
import com.aldatix.smartvm.license.model.ViaNumberQueueMessageDataModel;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.SqsReceiveMessageUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.EService;

import roboguice.service.RoboService;

import rx.Observable;
import rx.Observer;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * vianumberからのSQS受信処理を行うサービス
 *
 */
@EService
public class ViaNumberVerificationService extends RoboService {
    private static final String TAG = ViaNumberVerificationService.class.getName();

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The executor is static, so all service instances share one worker thread and queued receives
     * never overlap.
     */
    private static ExecutorService serviceSingleExec = Executors.newSingleThreadExecutor();


	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onDestroy() {
		Log.d(TAG, "Start onDestroy");
		subscriptions.unsubscribe();
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Start onStartCommand");

		// A null intent is reported as a forwarding error instead of attempting a receive without
		// a queue URL or credentials.
		if(null == intent) {
			sendBroadcast(1, getString(R.string.text_setting_guide_forward_error));
			Log.d(TAG, "End onStartCommand: intent is null");
			return START_NOT_STICKY;
		}

		final String queueUrl		= intent.getStringExtra(AppConst.SERVICE_EXTRA_KEY_QUEUE_URL);
		final String accessKey		= intent.getStringExtra(AppConst.SERVICE_EXTRA_KEY_ACCESS_KEY);
		final String secretKey		= intent.getStringExtra(AppConst.SERVICE_EXTRA_KEY_SECRET_KEY);
		final String sessionToken	= intent.getStringExtra(AppConst.SERVICE_EXTRA_KEY_SESSION_TOKEN);

		//SQSメッセージ受信処理
		subscriptions.add(
			receiveMessage(queueUrl, accessKey, secretKey, sessionToken)
				.subscribeOn(Schedulers.from(serviceSingleExec))
				.subscribe(new Observer<String>() {
					@Override
					public void onCompleted() {
						Log.d(TAG, "Start onCompleted");
					}

					@Override
					public void onError(Throwable e) {
						Log.e(TAG, "Start onError: ", e);
						sendBroadcast(1, getString(R.string.text_setting_guide_forward_error));
					}

					@Override
					public void onNext(String message) {
						Log.d(TAG, "Start onNext");

						try {
							Gson gsonObj = new Gson();
							ViaNumberQueueMessageDataModel messageData = gsonObj.fromJson(message, ViaNumberQueueMessageDataModel.class);
							if(!messageData.result.equals("OK")) {
								Log.d(TAG, "receiveMessage result is not ok");
								String errMessage = ApiObservableErrorUtil.getApiErrorMessage(getBaseContext(), messageData.result, R.string.text_setting_guide_forward_error);
								sendBroadcast(1, errMessage);
							}
							else {
								sendBroadcast(0, "");
							}
						}
						catch (JsonSyntaxException e) {
							Log.e(TAG, "ERROR receiveMessage", e);
							sendBroadcast(1, getString(R.string.text_setting_guide_forward_error));
						}
					}
				}));

		Log.d(TAG, "End onStartCommand");
		// START_NOT_STICKY keeps the system from restarting the service with a null intent after
		// it is killed.
		return START_NOT_STICKY;
	}


	/**
	 * SQS受信処理
	 * @param queueUrl
	 * @param accessKey
	 * @param secretKey
	 * @param sessionToken
	 * @return
	 */
	private Observable<String> receiveMessage(final String queueUrl, final String accessKey, final String secretKey, final String sessionToken) {
		Log.d(TAG, "START receiveMessage");

		// defer postpones the actual SQS call until subscription, so the call runs on the executor
		// thread chosen by subscribeOn instead of inside onStartCommand.
		return Observable
				.defer(new Func0<Observable<String>>() {
					@Override
					public Observable<String> call() {
						return SqsReceiveMessageUtil.receiveMessageProc(queueUrl, accessKey, secretKey, sessionToken, 1L);
					}
				});
	}


	/**
	 * Activityに実行結果の送信を行う
	 * @param errorKind
	 * @param errMessage
	 */
	protected void sendBroadcast(int errorKind, String errMessage) {
		Log.d(TAG, "START sendBroadcast");

		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra(AppConst.SERVICE_EXTRA_KEY_ERROR_KIND, errorKind);
		broadcastIntent.putExtra(AppConst.SERVICE_EXTRA_KEY_ERROR_MESSAGE, errMessage);
		broadcastIntent.setAction(AppConst.BROADCAST_ACTION_AMAZON_SQS_VIA_NUMBER);
		LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);

		// stopSelf() without a start id stops the service on the first reported result, and
		// onDestroy then unsubscribes whatever is still pending.
		stopSelf();
	}
}
