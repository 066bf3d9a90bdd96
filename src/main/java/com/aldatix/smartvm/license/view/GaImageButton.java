/*
 * Image button that sends an analytics button event on every click and then forwards the click to
 * the app's own listener. Screen name and label are taken from the gaScreen and gaScreenLabel
 * attributes of the layout. Because setOnClickListener registers this view as its own listener and
 * keeps the caller's separately, the analytics call always runs before the app's handler.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;

import org.androidannotations.annotations.EView;
import org.apache.commons.lang.StringUtils;

@EView
public class GaImageButton extends ImageButton implements View.OnClickListener {

    private static final String TAG = GaImageButton.class.getName();

    private OnClickListener listener = null;
    private String screenName = "";
    private String label = "";

    /**
     * イメージボタンのコンストラクタ
     *
     * @param context 親スタイル
     * @param attrs   レイアウト情報
     */
    public GaImageButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled in finally, so it is released even when reading an attribute
        // throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GaCustomView);
        try {
            this.screenName = a.getString(R.styleable.GaCustomView_gaScreen);
            this.label = a.getString(R.styleable.GaCustomView_gaScreenLabel);
        } catch (Exception e) {
            Log.d(TAG, "error GaImageButton", e);

        } finally {
            a.recycle();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Whatever listener is passed in, the view's registered listener stays this object.
        super.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "Start onClick");
        // Missing or empty attributes skip only the event; the forward below still runs.
        if (!StringUtils.isEmpty(screenName) && !StringUtils.isEmpty(label)) {
            GoogleAnalyticsUtil gaUtil = GoogleAnalyticsUtil_.getInstance_(this.getContext());
            gaUtil.sendButtonEvent(this.screenName, this.label);
        }
        if (this.listener != null) this.listener.onClick(v);
    }
}
