/*
 * Long-polls an Amazon SQS queue with temporary session credentials until one message arrives or a
 * time limit runs out, and delivers that message's body through an RxJava Observable. Each
 * subscription builds its own client and loops on receiveMessage. On the first message with a
 * non-empty body it deletes that message from the queue, then emits the body and completes. An
 * empty body, the time limit and SDK exceptions end the stream with onError instead, and the
 * client is shut down once created, whatever the outcome.
 */
package com.aldatix.smartvm.license.util;

import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.DeleteMessageRequest;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.OverLimitException;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageResult;

import java.net.ConnectException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.OnErrorThrowable;

/**
 * sqs_receive_messageユーティリティ
 */
public class SqsReceiveMessageUtil {

    private static final String TAG = SqsReceiveMessageUtil.class.getName();

    /**
     * sqs_receive_message実行処理
     *
     * @param queueUrl キューURL
     * @param accessKeyId AccessKeyId
     * @param secretAccessKey SecretAccessKey
     * @param sessionToken SessionToken
     * @param timeout タイムアウト(分)
     * @return レスポンスオブジェクト
     */
    public static Observable<String> receiveMessageProc(final String queueUrl, final String accessKeyId,
            final String secretAccessKey, final String sessionToken, final long timeout) {
        Log.d(TAG, "START receiveMessageProc");
        // Nothing runs until subscription, and then the whole blocking loop runs on the
        // subscribing thread, so subscribing on the main thread would block it for up to the full
        // timeout.
        return Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {

                // Stays empty unless a message with content is read; the emission check after the
                // loop relies on this, so timeouts and empty bodies emit nothing.
                String body = "";
                long currentTime;
                // The time limit is measured from subscription, not from the call to
                // receiveMessageProc.
                long startTime = System.currentTimeMillis();
                AmazonSQSClient sqsClient = null;

                try {
                    // セッションクレデンシャルユーザの作成
                    BasicSessionCredentials basicSessionCredentials =
                            new BasicSessionCredentials(accessKeyId, secretAccessKey, sessionToken);

                    // sqsユーザ設定の作成
                    ClientConfiguration sqsClientCofiguration = new ClientConfiguration();
                    // Connection and socket timeouts of 30 seconds sit above the 20-second
                    // long-poll wait set below, so an idle poll returns before the socket times
                    // out.
                    sqsClientCofiguration.setConnectionTimeout(30000);
                    sqsClientCofiguration.setMaxConnections(1);
                    sqsClientCofiguration.setSocketTimeout(30000);

                    // sqsクライアントの作成
                    sqsClient =
                            new AmazonSQSClient(basicSessionCredentials, sqsClientCofiguration);

                    // キューリクエストの生成
                    ReceiveMessageRequest receiveMessageRequest =
                            new ReceiveMessageRequest(queueUrl);
                    // Each receive call waits up to 20 seconds for a message, so an empty queue
                    // costs about three calls a minute instead of a busy loop.
                    receiveMessageRequest.setWaitTimeSeconds(20);

                    while (true) {

                        // 購読解除の確認
                        if (subscriber.isUnsubscribed()) {
                            Log.d(TAG, "Cancel subscription");
                            break;
                        }

                        currentTime = System.currentTimeMillis();
                        // timeout is in minutes: for timeout 3 the limit is 1000 * 60 * 3 = 180000
                        // ms. The check runs only before each blocking receive, so a message that
                        // arrives during the last poll is still handled even if the limit has
                        // passed by then.
                        if (currentTime - startTime >= 1000 * 60 * timeout) {
                            Log.d(TAG, String.format(
                                    "passes for %d minutes from starting ViaNumberVerificationService",
                                    timeout));
                            // The timeout is reported as a ConnectException; body is still empty,
                            // so the emission step after the loop skips onNext.
                            subscriber.onError(OnErrorThrowable.addValueAsLastCause(
                                    new ConnectException(String.format("passes for %d minutes", timeout)),
                                    null));
                            break;
                        }

                        // キューメッセージの問い合わせ
                        ReceiveMessageResult receiveMessageResult =
                                sqsClient.receiveMessage(receiveMessageRequest);
                        List<Message> messageList = receiveMessageResult.getMessages();

                        // メッセージが存在しない場合
                        if (messageList.size() < 1) {
                            continue;
                        }

                        // メッセージ本体の取り出し
                        Message message = messageList.get(0);
                        body = message.getBody();

                        // bodyが空の場合
                        if (TextUtils.isEmpty(body)) {
                            // An empty body ends the stream with an error, and that message is
                            // left in the queue without being deleted.
                            subscriber.onError(OnErrorThrowable.addValueAsLastCause(
                                    new ConnectException("body is empty"), null));
                        } else {
                            // 取得したbodyをログに出力
                            Log.d(TAG, String.format("body: %s", body));
                            // キューを削除
                            deleteMessage(sqsClient, queueUrl, message.getReceiptHandle());
                        }
                        break;
                    }
                    // onNext and onCompleted are skipped when the subscriber left during the final
                    // poll, and when body is empty because an error was already sent.
                    if (!subscriber.isUnsubscribed()) {
                        if (!TextUtils.isEmpty(body)) {
                            subscriber.onNext(body);
                            subscriber.onCompleted();
                        }
                    } else {
                        Log.d(TAG, "cancel subscription(It gets away from a loop)");
                    }

                } catch (OverLimitException e) {
                    Log.e(TAG, "ERROR receiveMessage", e);
                    subscriber.onError(OnErrorThrowable.addValueAsLastCause(e, null));
                } catch (AmazonServiceException e) {
                    Log.e(TAG, "ERROR receiveMessage", e);
                    subscriber.onError(OnErrorThrowable.addValueAsLastCause(e, null));
                } catch (AmazonClientException e) {
                    Log.e(TAG, "ERROR receiveMessage", e);
                    subscriber.onError(OnErrorThrowable.addValueAsLastCause(e, null));
                } finally {
                    if (sqsClient != null) {
                        // Also runs after onError has been sent.
                        sqsClient.shutdown();
                    }
                }
            }
        });
    }

    /**
     * sqs_delete_message実行処理
     *
     * @param sqsClient sqsクライアント
     * @param queueUrl キューURL
     * @param handleKey 受信ハンドル
     */
    private static void deleteMessage(AmazonSQSClient sqsClient, String queueUrl, String handleKey) {
        // An empty receipt handle skips the delete, and any exception is logged and swallowed so
        // it never reaches the subscriber.
        Log.d(TAG, "START deleteMessage");

        if (!TextUtils.isEmpty(handleKey)) {
            try {
                // メッセージの削除
                sqsClient.deleteMessage(new DeleteMessageRequest().withQueueUrl(queueUrl)
                        .withReceiptHandle(handleKey));
            } catch (Exception e) {
                Log.e(TAG, "ERROR deleteMessage", e);
            }
        }
        Log.d(TAG, "END deleteMessage");
    }
}
