/*
 * Subclass of TutorialAdapter that copies the given Context into mContext. getInstance_ makes a
 * new instance on every call, and rebind swaps in a new Context.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;

public final class TutorialAdapter_
    extends TutorialAdapter
{
    private Context context_;

    private TutorialAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static TutorialAdapter_ getInstance_(Context context) {
        return new TutorialAdapter_(context);
    }

    private void init_() {
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
