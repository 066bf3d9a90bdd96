package com.aldatix.smartvm.license.service;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.aldatix.smartvm.license.MainApplication;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.constant.AppConst;
import com.aldatix.smartvm.license.model.MessageListApiDataModel;
import com.aldatix.smartvm.license.model.RecognizeQueueMessageDataModel;
import com.aldatix.smartvm.license.rest.MessageGetApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.MessageGetResponseModel;
import com.aldatix.smartvm.license.util.ApiErrorException;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.MessageUtil;
import com.aldatix.smartvm.license.util.SqsReceiveMessageUtil;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

import retrofit.RestAdapter;

import roboguice.service.RoboService;

import rx.Observable;
import rx.Observer;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * メッセージの音声認識（言語変更）結果をSQSで受信するサービス.
 * <p>
 * 認識結果を受信したらメッセージを取得し直してキャッシュを更新し、
 * {@link AppConst#BROADCAST_ACTION_AMAZON_SQS} で画面に通知する。
 * errorKind: 0 = 正常、1 = エラー（errorMessage を表示）、2 = SQS受信エラー
 * </p>
 */
@EService
public class MessageRecognizeService extends RoboService {
    private static final String TAG = MessageRecognizeService.class.getName();

    /** SQS受信のタイムアウト(分) */
    private static final long RECEIVE_TIMEOUT_MINUTES = 3L;

    /** errorKind: 正常 */
    private static final int KIND_OK = 0;
    /** errorKind: エラー（メッセージあり） */
    private static final int KIND_ERROR = 1;
    /** errorKind: SQS受信エラー */
    private static final int KIND_SQS_ERROR = 2;

    @Bean
    AdapterUtil adapterUtil;

    @Bean
    MessageUtil messageUtil;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /** 処理中の要求数 */
    private int runningCount = 0;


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

        if (null == intent) {
            Log.d(TAG, "End onStartCommand: intent is null");
            startRequest();
            finishRequest();
            return START_NOT_STICKY;
        }

        final String queueUrl = intent.getStringExtra(AppConst.SERVICE_EXTRA_KEY_QUEUE_URL);
        final String accessKey = intent.getStringExtra(AppConst.SERVICE_EXTRA_KEY_ACCESS_KEY);
        final String secretKey = intent.getStringExtra(AppConst.SERVICE_EXTRA_KEY_SECRET_KEY);
        final String sessionToken = intent.getStringExtra(AppConst.SERVICE_EXTRA_KEY_SESSION_TOKEN);
        final long messageId = intent.getLongExtra(AppConst.SERVICE_EXTRA_KEY_MESSAGE_ID, -1);

        // 認識中のメッセージとして登録
        MainApplication.addRecognizeMessageId(String.valueOf(messageId));
        startRequest();

        subscriptions.add(
            receiveRecognizeResult(queueUrl, accessKey, secretKey, sessionToken)
                .flatMap(new Func1<RecognizeQueueMessageDataModel, Observable<MessageListApiDataModel>>() {
                    @Override
                    public Observable<MessageListApiDataModel> call(RecognizeQueueMessageDataModel result) {
                        if (!RecognizeQueueMessageDataModel.RESULT_CODE_OK.equals(result.result)) {
                            Log.d(TAG, String.format("recognize result is not ok: %s", result.result));
                            String message = ApiObservableErrorUtil.getApiErrorMessage(getBaseContext(),
                                    result.result, R.string.text_message_error_recognition);
                            return Observable.error(OnErrorThrowable.addValueAsLastCause(
                                    new ApiErrorException(message), result));
                        }
                        return getMessage(messageId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<MessageListApiDataModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Start onError: ", e);
                        if (e instanceof ApiErrorException) {
                            sendBroadcast(messageId, KIND_ERROR, e.getMessage(), false, null);
                        } else {
                            sendBroadcast(messageId, KIND_SQS_ERROR, getString(R.string.text_message_error_recognition),
                                    false, null);
                        }
                    }

                    @Override
                    public void onNext(MessageListApiDataModel message) {
                        Log.d(TAG, "Start onNext");
                        // キャッシュにあるメッセージならキャッシュを更新し、画面はキャッシュから読む
                        boolean cache = messageUtil.updateMessageCacheFromData(message);
                        sendBroadcast(messageId, KIND_OK, "", cache, message);
                    }
                }));

        Log.d(TAG, "End onStartCommand");
        return START_NOT_STICKY;
    }


    /**
     * SQSから認識結果を受信する（処理中の通知は読み飛ばして待ち続ける）.
     * @param queueUrl キューURL
     * @param accessKey AccessKeyId
     * @param secretKey SecretAccessKey
     * @param sessionToken SessionToken
     * @return 認識結果
     */
    private Observable<RecognizeQueueMessageDataModel> receiveRecognizeResult(final String queueUrl,
            final String accessKey, final String secretKey, final String sessionToken) {
        Log.d(TAG, "START receiveRecognizeResult");

        return Observable
                .defer(new Func0<Observable<String>>() {
                    @Override
                    public Observable<String> call() {
                        return SqsReceiveMessageUtil.receiveMessageProc(queueUrl, accessKey, secretKey, sessionToken,
                                RECEIVE_TIMEOUT_MINUTES);
                    }
                })
                .map(new Func1<String, RecognizeQueueMessageDataModel>() {
                    @Override
                    public RecognizeQueueMessageDataModel call(String body) {
                        RecognizeQueueMessageDataModel result = new Gson().fromJson(body,
                                RecognizeQueueMessageDataModel.class);
                        if (result == null || result.result == null) {
                            throw new IllegalStateException("no result in queue message");
                        }
                        return result;
                    }
                })
                .repeat()
                .takeFirst(new Func1<RecognizeQueueMessageDataModel, Boolean>() {
                    @Override
                    public Boolean call(RecognizeQueueMessageDataModel result) {
                        return !RecognizeQueueMessageDataModel.RESULT_CODE_INFO_RECOGINITION_IN_PROCESS
                                .equals(result.result);
                    }
                });
    }


    /**
     * 認識後のメッセージを取得する.
     * @param messageId メッセージID
     * @return メッセージ
     */
    private Observable<MessageListApiDataModel> getMessage(long messageId) {
        Log.d(TAG, "START getMessage");
        RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API messageget===");
        return adapter.create(MessageGetApi.class).getMessage(messageId)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends MessageGetResponseModel>>() {
                    @Override
                    public Observable<? extends MessageGetResponseModel> call(Throwable throwable) {
                        String message = ApiObservableErrorUtil.getRetrofitErrorMessage(getBaseContext(),
                                throwable, R.string.text_message_error_recognition);
                        return Observable.error(OnErrorThrowable.addValueAsLastCause(
                                new ApiErrorException(message), null));
                    }
                })
                .flatMap(new Func1<MessageGetResponseModel, Observable<MessageListApiDataModel>>() {
                    @Override
                    public Observable<MessageListApiDataModel> call(MessageGetResponseModel responseModel) {
                        if (!MessageGetResponseModel.RESULT_CODE_OK.equals(responseModel.resultCode)
                                || responseModel.message == null) {
                            String message = ApiObservableErrorUtil.getApiErrorMessage(getBaseContext(),
                                    responseModel.resultCode, R.string.text_message_error_recognition);
                            return Observable.error(OnErrorThrowable.addValueAsLastCause(
                                    new ApiErrorException(message), responseModel));
                        }
                        return Observable.just(responseModel.message);
                    }
                });
    }


    /**
     * 画面に実行結果の送信を行う
     * @param messageId メッセージID
     * @param errorKind エラー種別
     * @param errMessage エラーメッセージ
     * @param cache キャッシュを更新した場合 true
     * @param message 認識後のメッセージ（エラー時 null）
     */
    protected void sendBroadcast(long messageId, int errorKind, String errMessage, boolean cache,
            MessageListApiDataModel message) {
        Log.d(TAG, "START sendBroadcast");

        MainApplication.deleteRecognizeMessageId(String.valueOf(messageId));

        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra(AppConst.SERVICE_EXTRA_KEY_MESSAGE_ID, messageId);
        broadcastIntent.putExtra(AppConst.SERVICE_EXTRA_KEY_ERROR_KIND, errorKind);
        broadcastIntent.putExtra(AppConst.SERVICE_EXTRA_KEY_ERROR_MESSAGE, errMessage);
        broadcastIntent.putExtra(AppConst.SERVICE_EXTRA_KEY_MESSAGE_CACHE, cache);
        if (message != null) {
            String ja = "";
            String en = "";
            String code = "";
            if (message.language != null) {
                code = message.language.code;
                if (message.language.name != null) {
                    ja = message.language.name.ja;
                    en = message.language.name.en;
                }
            }
            broadcastIntent.putExtra(AppConst.SERVICE_EXTRA_KEY_MESSAGE_BODY, message.message);
            broadcastIntent.putExtra(AppConst.SERVICE_EXTRA_KEY_MESSAGE_LANGUAGE_CODE, code);
            broadcastIntent.putExtra(AppConst.SERVICE_EXTRA_KEY_MESSAGE_LANGUAGE_NAME, new String[] {ja, en});
        }
        broadcastIntent.setAction(AppConst.BROADCAST_ACTION_AMAZON_SQS);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);

        finishRequest();
    }


    /**
     * 要求の処理を始める.
     */
    private synchronized void startRequest() {
        runningCount++;
    }


    /**
     * 要求の処理を終える. 全ての要求が終わったらサービスを停止する.
     */
    private synchronized void finishRequest() {
        runningCount--;
        if (runningCount <= 0) {
            runningCount = 0;
            stopSelf();
        }
    }
}
