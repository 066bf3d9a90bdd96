/*
 * Constructs finders holding a Context; getInstance_ returns a new object on every call, and
 * rebind replaces the stored Context and reruns init_, which sets nothing up.
 */
package com.aldatix.smartvm.license.tellsetting;

import android.content.Context;

public final class InMemoryTellSettingFinder_
    extends InMemoryTellSettingFinder
{

    private Context context_;

    private InMemoryTellSettingFinder_(Context context) {
        context_ = context;
        init_();
    }

    public static InMemoryTellSettingFinder_ getInstance_(Context context) {
        return new InMemoryTellSettingFinder_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
