package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.stub.StubServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Settings screens' tests: the stub server with one account whose device key the app holds, and a bounded wait for
 * the screens' background calls (Rx on real threads, results posted to the main looper).
 */
abstract class SettingsScreenSupport {

    Application app;
    AppPrefs_ prefs;
    StubServer server;
    StubServer.Account account;

    @Before
    public void seedServer() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPrefs_(app);
        server = StubServer.get();
        server.reset();
        useAccount(server.addAccount("+819011112222"));
    }

    /** The app holds this account's device key and service number. */
    void useAccount(StubServer.Account seeded) {
        account = seeded;
        prefs.edit().accesskey().put(account.accessKey).secretkey().put(account.secretKey)
                .tel_number().put(account.telNumber).apply();
    }

    /** Starts the screen the way the app does: its X_ class with the given intent. */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code condition} holds (at most 10 s). */
    static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }
}
