package com.aldatix.smartvm.license.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.aldatix.smartvm.stub.StubServer;

import org.junit.Before;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Settings screens' tests: the stub server with one account whose device key the app holds.
 */
abstract class SettingsScreenSupport extends AccountScreenSupport {

    StubServer.Account account;

    @Before
    public void seedServer() {
        useAccount(server.addAccount("+819011112222"));
    }

    /** The app holds this account's device key and service number. */
    void useAccount(StubServer.Account seeded) {
        account = seeded;
        prefs.edit().accesskey().put(account.accessKey).secretkey().put(account.secretKey)
                .tel_number().put(account.telNumber).apply();
    }

    /** The device has an app whose activity handles {@code action} on {@code scheme:} links. */
    void install(ComponentName component, String action, String scheme) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }
}
