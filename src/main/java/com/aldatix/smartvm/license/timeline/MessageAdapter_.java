package com.aldatix.smartvm.license.timeline;

import android.content.Context;

public final class MessageAdapter_
    extends MessageAdapter
{

    private Context context_;

    private MessageAdapter_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static MessageAdapter_ getInstance_(Context context) {
        return new MessageAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
