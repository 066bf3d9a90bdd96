package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.aldatix.smartvm.license.MainApplication;
import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.EBean;
import org.apache.commons.lang.StringUtils;

/**
 * Google Analytics Util Class
 */
@EBean
public class GoogleAnalyticsUtil {

    /**
     * mContext
     */
    Context mContext;

    /**
     * Constructor
     *
     * @param context
     */
    public GoogleAnalyticsUtil(Context context) {
        // This context is kept for the life of the object and is used for every string resource
        // and preference read.
        this.mContext = context;
    }

    /**
     * Send Screen View event
     *
     * @param screenName ScreenName
     *
     */
    public void sendScreenView(final String screenName) {
        // The license string is read from preferences on every call, so a license stored after
        // construction shows up in later hits.
        String licenseStr = getLicenseStr();
        Tracker tracker = MainApplication.getGoogleAnalyticsTracker();
        // The screen name is set on the shared tracker, so it also stays attached to later hits
        // sent through the same tracker, including events.
        tracker.setScreenName(screenName);
        // Custom dimension 1 always carries the license string; every hit built in this class sets
        // it.
        tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, licenseStr).build());
    }

    /**
     * sendMenuEvent
     *
     * @param action Action
     * @param label Label
     *
     */
    public void sendMenuEvent(String action, String label) {
        String category = mContext.getString(R.string.text_ga_category_menu);
        sendEvent(getEventBuilder(category, action, label));
    }

    /**
     * sendButtonEvent
     *
     * @param action Action
     * @param label Label
     *
     */
    public void sendButtonEvent(String action, String label) {
        String category = mContext.getString(R.string.text_ga_category_button);
        sendEvent(getEventBuilder(category, action, label));
    }

    /**
     * sendButtonEventWithTelApp
     *
     * @param action Action
     * @param label Label
     * @param telAppName TelAppName
     *
     */
    public void sendButtonEventWithTelApp(String action, String label, String telAppName) {
        String category = mContext.getString(R.string.text_ga_category_button);
        sendEvent(getEventBuilderWithTelApp(category, action, label, telAppName));
    }

    /**
     * Get Event Builder
     *
     * @param category Category
     * @param action AcTion
     * @param label Label
     *
     * @return EventBuilder
     */
    private HitBuilders.EventBuilder getEventBuilder(String category, String action, String label) {
        // Every event gets dimension 1 here; the builders with extra dimensions start from this
        // one so they never lose it.
        String licenseStr = getLicenseStr();
        return new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                .setLabel(label).setCustomDimension(1, licenseStr);
    }

    /**
     * Get Event Builder with call app
     *
     * @param category Category
     * @param action ACTION
     * @param label LABEL
     * @param telAppName TelAppName
     *
     * @return EventBuilder
     */
    private HitBuilders.EventBuilder getEventBuilderWithTelApp(String category, String action,
                                                               String label, String telAppName) {
        HitBuilders.EventBuilder eventBuilder = getEventBuilder(category, action, label);
        // Dimension 2 carries the phone app name. The base builder has already set dimension 1.
        eventBuilder.setCustomDimension(2, telAppName);

        return eventBuilder;
    }

    /**
     * Send Event
     *
     * @param eventBuilder EventBuilder
     *
     */
    private void sendEvent(HitBuilders.EventBuilder eventBuilder) {
        Tracker tracker = MainApplication.getGoogleAnalyticsTracker();
        tracker.send(eventBuilder.build());
    }

    /**
     * Get Purchased License
     *
     * @return License String
     */
    private String getLicenseStr() {
        // This reads the same "AppPrefs" file and "license_str" key that the license check reads
        // through its preferences bean.
        SharedPreferences prefs = mContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        String licenseStr = prefs.getString("license_str", "");
        // Both a missing key and a stored empty string fall back to the resource text, so
        // dimension 1 is never empty.
        if (StringUtils.isEmpty(licenseStr)) {
            licenseStr = mContext.getString(R.string.text_ga_license);
        }
        return licenseStr;
    }

    /**
     * sendButtonEventWithLanguageCode
     *
     * @param action ACTION
     * @param label LABEL
     * @param languageCode LanguageCode
     *
     */
    public void sendButtonEventWithLanguageCode(String action, String label, String languageCode) {
        String category = mContext.getString(R.string.text_ga_category_button);
        sendEvent(getEventBuilderWithLanguageCode(category, action, label, languageCode));
    }

    /**
     * Get Event Builder with Language Code
     *
     * @param category Category
     * @param action Action
     * @param label Label
     * @param languageCode Language Code
     *
     * @return EventBuilder
     */
    private HitBuilders.EventBuilder getEventBuilderWithLanguageCode(String category,
                                        String action, String label, String languageCode) {
        HitBuilders.EventBuilder eventBuilder = getEventBuilder(category, action, label);
        // Dimension 4 carries the language code, added on top of dimension 1 from the base
        // builder.
        eventBuilder.setCustomDimension(4, languageCode);

        return eventBuilder;
    }

    /**
     * sendButtonEventWithGreetingType
     *
     * @param action Action
     * @param label Label
     * @param greetingType Greeting Type
     *
     */
    public void sendButtonEventWithGreetingType(String action, String label, String greetingType) {
        String category = mContext.getString(R.string.text_ga_category_button);
        sendEvent(getEventBuilderWithGreetingType(category, action, label, greetingType));
    }

    /**
     * Get Event Builder with Greeting Type
     *
     * @param category Category
     * @param action ACTION
     * @param label LABEL
     * @param greetingType Greeting Type
     *
     * @return EventBuilder
     */
    private HitBuilders.EventBuilder getEventBuilderWithGreetingType(String category,
                                        String action, String label, String greetingType) {
        HitBuilders.EventBuilder eventBuilder = getEventBuilder(category, action, label);
        // Dimension 5 carries the greeting type, added on top of dimension 1 from the base
        // builder.
        eventBuilder.setCustomDimension(5, greetingType);

        return eventBuilder;
    }

}
