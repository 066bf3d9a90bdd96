/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService (play-services-gcm 8.4.0), not the real library:
 * there is no GCM connection here, so a push is delivered the way Google Play services delivers one, by starting
 * the app's service with the intent its manifest declares (action com.google.android.c2dm.intent.RECEIVE,
 * extra "from" = sender, the other extras = the message data).
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base class of a service receiving GCM messages (stand-in).
 * Each message is handed to {@link #onMessageReceived(String, Bundle)} on a background thread, as the real
 * library does, and the service stops itself once the message has been handled.
 */
public abstract class GcmListenerService extends Service {

    private static final String TAG = GcmListenerService.class.getName();

    /** Action of the intent that carries a message. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** Extra holding the sender of the message. */
    public static final String EXTRA_FROM = "from";

    /** Extra holding the kind of message; absent or "gcm" for a data message. */
    public static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static final String MESSAGE_TYPE_GCM = "gcm";

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GcmListenerService");
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleMessage(intent);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Message handling failed", e);
                    throw e;
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private void handleMessage(Intent intent) {
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String messageType = data.getString(EXTRA_MESSAGE_TYPE);
        data.remove(EXTRA_MESSAGE_TYPE);
        if (messageType != null && !MESSAGE_TYPE_GCM.equals(messageType)) {
            Log.w(TAG, "Unhandled message type: " + messageType);
            return;
        }
        String from = data.getString(EXTRA_FROM);
        data.remove(EXTRA_FROM);
        onMessageReceived(from, data);
    }

    /**
     * Called on a background thread when a message is received.
     *
     * @param from sender ID, or "/topics/NAME" for a topic message
     * @param data the message's key/value pairs
     */
    public void onMessageReceived(String from, Bundle data) {
    }
}
