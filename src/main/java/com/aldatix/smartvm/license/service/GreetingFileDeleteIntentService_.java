package com.aldatix.smartvm.license.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class GreetingFileDeleteIntentService_
    extends GreetingFileDeleteIntentService
{

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, GreetingFileDeleteIntentService_.class);
        }

    }

}
