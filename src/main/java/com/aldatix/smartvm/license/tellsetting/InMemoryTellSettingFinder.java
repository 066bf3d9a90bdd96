/*
 * Feeds the list adapter every entry of the shared TellSettingData map, in its insertion order.
 */
package com.aldatix.smartvm.license.tellsetting;

import android.util.Log;

import java.util.ArrayList;

import org.androidannotations.annotations.EBean;

@EBean
public class InMemoryTellSettingFinder implements TellSettingFinder {

    private static final String TAG = InMemoryTellSettingFinder.class.getName();

    /** コンストラクタ */
    public InMemoryTellSettingFinder() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList findAll() {
        Log.d(TAG, "Start findAll");

        // A new list is built on each call, but its Map.Entry elements belong to the shared map.
        ArrayList data = new ArrayList();
        data.addAll(TellSettingData.getTellSettingData().entrySet());

        return data;
    }

}
