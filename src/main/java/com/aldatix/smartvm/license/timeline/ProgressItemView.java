/*
 * Row view for the loading entry that MessageAdapter shows for null items. It only inflates
 * timeline_progress_layout and binds no data.
 */
package com.aldatix.smartvm.license.timeline;

import android.content.Context;
import android.util.AttributeSet;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * プログレスリストビュー
 */
@EViewGroup(R.layout.timeline_progress_layout)
public class ProgressItemView extends ItemViewBase {

    private static final String TAG = ProgressItemView.class.getName();

    public ProgressItemView(Context context) {
        super(context);
    }

    public ProgressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressItemView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
