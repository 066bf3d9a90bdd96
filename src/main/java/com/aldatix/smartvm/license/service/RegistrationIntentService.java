/*
 * Fetches the push registration token on the IntentService worker thread, registers it with the
 * app's server, and subscribes it to the global topic. Preferences keep the last token the server
 * accepted. A token equal to it skips both steps, while a rejected or failed registration leaves
 * the old value so the next run tries again. onHandleIntent catches and logs any exception,
 * including topic subscription IOExceptions.
 */
package com.aldatix.smartvm.license.service;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.RegistrationTokenApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.RegistrationTokenResponseModel;

import java.io.IOException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RestAdapter;

import roboguice.service.RoboIntentService;

import rx.Observable;

/**
 * GCMサーバートークン取得処理
 *
 */
@EService
public class RegistrationIntentService extends RoboIntentService {
    private static final String TAG = RegistrationIntentService.class.getName();

    private static final String[] TOPICS = {"global"};

    @Inject
    @Named("senderId")
    String senderId;

    @Pref
    AppPrefs_ preferences;

    @Bean
    AdapterUtil adapterUtil;

	/**
	 * constructor
	 * @param name
	 */
	public RegistrationIntentService(String name) {
		super(name);
	}

	/**
	 * The platform uses this no-argument constructor to create the service, and it names the
	 * worker thread after the class.
	 */
	public RegistrationIntentService() {
	    super(RegistrationIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Start onHandleIntent");

        try {
            InstanceID instanceId = InstanceID.getInstance(this);

            // getToken blocks on network I/O, which is acceptable here because onHandleIntent does
            // not run on the main thread.
            String token = instanceId.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.d(TAG, "GCM Registration Token received");

            // 前回から変化がない場合は処理しない
            if (!preferences.last_push_token().get().equals(token)) {
                Log.d(TAG, "Registration new token");

                // 端末内に保持
                // 新しいトークンを vianumber サーバーに登録
                sendRegistrationToServer(token);

                // プッシュトピックを有効にする
                subscribeTopics(token);
            }

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "Start sendRegistrationToServer");

        // RestAdapter作成
        RestAdapter apiAdapter = adapterUtil.createApiAdapter(true, "===API registrationToken===");

        RegistrationTokenResponseModel response = null;
        try {
            // api実行
            RegistrationTokenApi api = apiAdapter.create(RegistrationTokenApi.class);
            Observable<RegistrationTokenResponseModel> observable = api.registrationToken(token);
            // toBlocking().single() waits for exactly one response. An error, or an empty or
            // multi-item stream, is logged and ends the method without saving the token.
            response = observable.toBlocking().single();
        } catch (Exception e) {
            Log.e(TAG, "RegistrationToken API error", e);
            return;
        }

        // Only an "OK" result code stores the token. Topic subscription still runs after a
        // rejected registration, and the comparison in onHandleIntent retries registration next
        // time.
        if (response.resultCode.equals("OK")) {
            preferences.last_push_token().put(token);
        }

        Log.d(TAG, String.format("Result code is %s", response.resultCode));
    }

	private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
