package com.aldatix.smartvm.license;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.AbstractModule;
import com.google.inject.util.Modules;
import com.aldatix.smartvm.license.module.MainModuleCommon;

import java.util.ArrayList;

import roboguice.RoboGuice;

public class MainApplication extends MultiDexApplication {

    private static final String TAG = MainApplication.class.getName();

    private static Tracker mTracker = null;

    private static ArrayList<String> recognizeMessageIds = null;

    /**
     * Attach BaseContext.
     *
     * @param base base
     */
    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * onCreate.
     */
    @Override
    public void onCreate() {

        Log.d(TAG, "Start onCreate");
        super.onCreate();

        // Change the DI module depending on the environment.
        AbstractModule module = MainModuleCommon.createModuleByEnv(this);

        // override modules.
        RoboGuice.overrideApplicationInjector(
                this, Modules.override(RoboGuice.newDefaultRoboModule(this)).with(module));

        // Get Google Analytics instance.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        // Set Google Analytics log level.
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        // Get tracker.
        Tracker tracker = analytics.newTracker(R.xml.tracker);
        tracker.enableAdvertisingIdCollection(true);
        mTracker = tracker;

        recognizeMessageIds = new ArrayList<>();
    }

    /**
     * get GoogleAnalyticsTracker.
     *
     * @return Tracker
     */
    public static Tracker getGoogleAnalyticsTracker() {
        return mTracker;
    }

    /**
     * add Recognize Message Id.
     *
     * @param messageid messageid
     */
    public static void addRecognizeMessageId(String messageid) {
        if (recognizeMessageIds != null) {
            recognizeMessageIds.add(messageid);
        }
    }

    /**
     * delete Recognize Message Id.
     *
     * @param messageid messageid
     */
    public static void deleteRecognizeMessageId(String messageid) {
        if (recognizeMessageIds != null) {
            recognizeMessageIds.remove(messageid);
        }
    }

    /**
     * Is recognize message id.
     *
     * @param messageid messageid
     * @return boolean
     */
    public static Boolean isRecognizeMessageId(String messageid) {
        Boolean result = false;
        if (recognizeMessageIds != null) {
            for (String id : recognizeMessageIds) {
                if (id.equals(messageid)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Is recognize message.
     *
     * @return boolean
     */
    public static Boolean isRecognizeMessage() {
        Boolean result = false;
        if (recognizeMessageIds != null) {
            if (recognizeMessageIds.size() != 0) {
                result = true;
            }
        }
        return result;
    }


}
