/*
 * Turns headset plug broadcasts into two abstract callbacks that a subclass implements. The
 * constructor creates one receiver. start registers it on the stored context for
 * ACTION_HEADSET_PLUG, and stop unregisters it. A flag makes repeated start or stop calls do
 * nothing. Calls to start and stop should be paired, since the receiver stays registered on the
 * context until stop runs.
 */
package com.aldatix.smartvm.license.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Headset Plug Util Class
 */
public abstract class HeadsetPlugUtil {

    /**
     * TAG
     */
    private static final String TAG = HeadsetPlugUtil.class.getName();

    /**
     * mContext
     */
    private Context mContext;

    /**
     * mReceiver
     */
    private HeadsetPlugReceiver mReceiver = null;

    /**
     * mIsStarted
     */
    private boolean mIsStarted = false;

    /**
     * Constructor
     *
     * @param context Context
     *
     */
    public HeadsetPlugUtil(Context context) {
        this.mContext = context;
        mReceiver = new HeadsetPlugReceiver();
    }

    /**
     * start HeadsetPlugUtil
     *
     * @return result
     *
     */
    public boolean start() {
        Log.d(TAG, "Start start");

        // The flag keeps the same receiver from being registered twice. start returns true whether
        // the registration happened in this call or in an earlier one.
        if (!mIsStarted) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            mContext.registerReceiver(mReceiver, filter);
            mIsStarted = true;
        }
        return mIsStarted;

    }

    /**
     * stop HeadsetPlugUtil
     *
     */
    public void stop() {
        Log.d(TAG, "Start stop");

        // Clearing the flag before unregistering means a second stop skips unregisterReceiver,
        // which throws for a receiver that is no longer registered.
        if (mIsStarted) {
            mIsStarted = false;
            mContext.unregisterReceiver(mReceiver);
        }

    }

    /**
     * HeadsetPlugReceiver
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        /**
         * onReceive
         *
         * @param context Context
         * @param intent Intent
         *
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "Start onReceive");

            try {

                String action = intent.getAction();

                if (action != null) {

                    if (action.equals(Intent.ACTION_HEADSET_PLUG)) {

                        // The broadcast reports 0 for unplugged and 1 for plugged in its "state"
                        // extra. The fallback -1 is used when the extra is missing and ends in the
                        // default case, which calls neither callback.
                        int state = intent.getIntExtra("state", -1);
                        Log.d(TAG, String.format("Action %s state %d", action, state));

                        switch (state) {

                            case 0:
                                // unplugged
                                Log.d(TAG, "Headset is unplugged");
                                onHeadsetDisconnected();
                                break;

                            case 1:
                                // plugged
                                Log.d(TAG, "Headset is plugged");
                                onHeadsetConnected();
                                break;

                            default:
                                Log.d(TAG, "Headset unknown");
                                break;

                        }

                    }

                }

            } catch (Exception e) {
                // Any exception, including one thrown by a subclass callback, is logged and
                // swallowed here, so it never escapes onReceive.
                Log.e(TAG, "onReceive: HeadsetPlugReceiver error", e);
            }

        }

    }

    /**
     * Called on the main thread each time a headset plug broadcast carries state 1. State 0 leads
     * to onHeadsetDisconnected instead.
     */
    public abstract void onHeadsetConnected();

    public abstract void onHeadsetDisconnected();

}
