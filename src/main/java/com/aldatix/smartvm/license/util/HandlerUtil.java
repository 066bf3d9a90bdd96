package com.aldatix.smartvm.license.util;

import android.os.Handler;
import android.util.Log;

/**
 * Handler Util Class
 */
public class HandlerUtil {

    /**
     * TAG
     */
    private static final String TAG = HandlerUtil.class.getName();

    /**
     * HANDLER
     */
    private static final Handler HANDLER = new Handler();

    /**
     * Wait Process
     *
     * @param millis milli seconds
     * @param task Task
     *
     */
    public static void wait(final int millis, final Runnable task) {
        Log.d(TAG, "Start wait");

        // The task runs on the looper of the thread that first loaded this class, because the
        // static Handler is created with no looper argument.
        HANDLER.postDelayed(task, millis);

    }

    /**
     * Post Process
     *
     * @param task Task
     *
     */
    public static void post(final Runnable task) {
        Log.d(TAG, "Start post");

        HANDLER.post(task);

    }

}
