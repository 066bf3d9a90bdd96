package com.aldatix.smartvm.license.util;

import android.content.Context;

/**
 * Generated class
 */
public final class GoogleAnalyticsUtil_ extends GoogleAnalyticsUtil {

    private Context context_;

    /**
     * GoogleAnalyticsUtil_
     *
     * @param context Context
     *
     */
    private GoogleAnalyticsUtil_(Context context) {
        // The superclass constructor stores the context before init_ runs.
        super(context);
        context_ = context;
        init_();
    }

    /**
     * Get Instance
     *
     * @param context Context
     *
     * @return GoogleAnalyticsUtil_
     */
    public static GoogleAnalyticsUtil_ getInstance_(Context context) {
        // Each call builds a new instance; nothing is cached or shared between callers.
        return new GoogleAnalyticsUtil_(context);
    }

    /**
     * Initialize class
     *
     */
    private void init_() {
    }

    /**
     * Rebind Context
     *
     * @param context Context
     *
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
