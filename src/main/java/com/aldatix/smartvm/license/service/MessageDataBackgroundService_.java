package com.aldatix.smartvm.license.service;

import android.content.Context;

import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.VoiceUtil_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MessageDataBackgroundService_
    extends MessageDataBackgroundService
{

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        adapterUtil = AdapterUtil_.getInstance_(this);
        voiceUtil = VoiceUtil_.getInstance_(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, MessageDataBackgroundService_.class);
        }

    }

}
