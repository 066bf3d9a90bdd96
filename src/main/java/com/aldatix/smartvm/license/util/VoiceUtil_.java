/*
 * Builds a VoiceUtil bound to a Context. Each getInstance_ call makes a new instance, init_ fills
 * the inherited context and adapterUtil fields, and rebind repeats that with another Context.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;

import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;

/**
 * ボイス用 汎用関数クラス.
 */
public final class VoiceUtil_
    extends VoiceUtil
{

    private Context context_;

    private VoiceUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static VoiceUtil_ getInstance_(Context context) {
        return new VoiceUtil_(context);
    }

    private void init_() {
        adapterUtil = AdapterUtil_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
