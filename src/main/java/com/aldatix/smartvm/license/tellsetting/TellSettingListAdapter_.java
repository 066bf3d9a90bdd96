/*
 * Builds the adapter with its dependencies set: init_ creates the preferences and a new finder
 * from the stored Context, assigns context, then calls initAdapter, so entries are loaded at
 * construction.
 */
package com.aldatix.smartvm.license.tellsetting;

import android.content.Context;

import com.aldatix.smartvm.license.preferences.AppPrefs_;

public final class TellSettingListAdapter_
    extends TellSettingListAdapter
{

    private Context context_;

    private TellSettingListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static TellSettingListAdapter_ getInstance_(Context context) {
        return new TellSettingListAdapter_(context);
    }

    private void init_() {
        preferences = new AppPrefs_(context_);
        tellSettingFinder = InMemoryTellSettingFinder_.getInstance_(context_);
        context = context_;
        initAdapter();
    }

    /**
     * Rebinding reruns init_, which reloads the entries.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
