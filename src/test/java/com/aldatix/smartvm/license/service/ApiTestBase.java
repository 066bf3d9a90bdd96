package com.aldatix.smartvm.license.service;

import android.app.Application;

import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.stub.StubServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;

/**
 * Shared setup: the stub SmartVM server with one seeded account whose device key the app holds,
 * and the app's own adapters (AdapterUtil_ from the RoboGuice injector of MainApplication).
 */
public abstract class ApiTestBase {

    protected Application app;
    protected AppPrefs_ prefs;
    protected StubServer server;
    protected StubServer.Account account;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPrefs_(app);
        server = StubServer.get();
        server.reset();
        account = server.addAccount("+819011112222");
        useKey(account.accessKey, account.secretKey);
    }

    protected void useKey(String accessKey, String secretKey) {
        prefs.edit().accesskey().put(accessKey).secretkey().put(secretKey).apply();
    }

    /** An interface from a signed (auth) or plain adapter, as the app's callers create it. */
    protected <T> T api(Class<T> type, boolean auth) {
        return AdapterUtil_.getInstance_(app).createApiAdapter(auth, "===test===").create(type);
    }

    protected static <T> T call(Observable<T> observable) {
        return observable.toBlocking().single();
    }
}
