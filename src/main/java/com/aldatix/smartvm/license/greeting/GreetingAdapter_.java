package com.aldatix.smartvm.license.greeting;

import android.content.Context;

public final class GreetingAdapter_
    extends GreetingAdapter
{

    private Context context_;

    private GreetingAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static GreetingAdapter_ getInstance_(Context context) {
        return new GreetingAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
