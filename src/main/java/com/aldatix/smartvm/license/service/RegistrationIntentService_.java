package com.aldatix.smartvm.license.service;

import android.content.Context;

import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class RegistrationIntentService_
    extends RegistrationIntentService
{

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        preferences = new AppPrefs_(this);
        adapterUtil = AdapterUtil_.getInstance_(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, RegistrationIntentService_.class);
        }

    }

}
