/*
 * Provides the entry point for starting the verification service: intent(context) returns a
 * builder whose intents target this concrete subclass instead of the base service.
 */
package com.aldatix.smartvm.license.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ViaNumberVerificationService_
    extends ViaNumberVerificationService
{

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ViaNumberVerificationService_.class);
        }

    }

}
