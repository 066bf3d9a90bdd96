/*
 * Factory subclass: getInstance_ always constructs a new adapter for the given context, and rebind
 * replaces the context stored in mContext for rows built afterwards.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;

public final class MailAddressSelectAdapter_ extends MailAddressSelectAdapter {

    private Context context_;

    private MailAddressSelectAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static MailAddressSelectAdapter_ getInstance_(Context context) {
        return new MailAddressSelectAdapter_(context);
    }

    private void init_() {
        mContext = context_;
    }

    /**
     * Only mContext changes here; the layout inflater kept by the parent constructor still comes
     * from the original context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
