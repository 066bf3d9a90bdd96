/*
 * Common LinearLayout base for the timeline's message rows and progress rows. It lets
 * MessageAdapter create and hold either kind through one view type.
 */
package com.aldatix.smartvm.license.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ItemViewBase extends LinearLayout {

    public ItemViewBase(Context context) {
        super(context);
    }

    public ItemViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
