/*
 * Text view that sends an analytics button event on click and then forwards the click to the
 * listener the app set, reading screen name and label from the gaScreen and gaScreenLabel layout
 * attributes. On the message-list screen it picks the label from the text currently shown, so one
 * view can report either the open-contacts or the register-contacts action. As in the button
 * variants, setOnClickListener registers the view itself and keeps the caller's listener for
 * onClick to call afterwards.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;

import org.androidannotations.annotations.EView;
import org.apache.commons.lang.StringUtils;

@EView
public class GaTextView extends TextView implements View.OnClickListener {

    private static final String TAG = GaTextView.class.getName();

    private OnClickListener listener = null;
    private String screenName = "";
    private String label = "";

    /**
     * テキストビューのコンストラクタ
     *
     * @param context 親スタイル
     * @param attrs   レイアウト情報
     */
    public GaTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GaCustomView);
        try {
            this.screenName = a.getString(R.styleable.GaCustomView_gaScreen);
            this.label = a.getString(R.styleable.GaCustomView_gaScreenLabel);
        } catch (Exception e) {
            Log.d(TAG, "error GaTextView", e);

        } finally {
            a.recycle();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "Start onClick");
        // Both attributes must be non-empty before any label choice or event happens.
        if (!StringUtils.isEmpty(screenName) && !StringUtils.isEmpty(label)) {

            // メッセージリスト画面のラベル名を取得
            if (screenName.equals(this.getContext().getString(R.string.text_ga_screen_message))) {

                // The clicked view is this view, so its current text decides which of the two
                // labels is reported.
                TextView view = (TextView) v;

                // 「連絡先を開く」のちラベル名を取得
                if (view.getText().toString().equals(this.getContext().getString(R.string.text_open_contacts))) {
                    // The label field itself is overwritten, so the chosen label stays in effect
                    // for later clicks whose text matches neither string.
                    label = this.getContext().getString(R.string.text_ga_button_open_contacts);

                    // 「連絡先を登録」のラベル名を取得
                } else if (view.getText().toString().equals(this.getContext().getString(R.string.text_regist_contacts))) {
                    label = this.getContext().getString(R.string.text_ga_button_regist_contacts);
                }
            }

            // Sends the screen name with the label as it stands after the choice above.
            GoogleAnalyticsUtil gaUtil = GoogleAnalyticsUtil_.getInstance_(this.getContext());
            gaUtil.sendButtonEvent(this.screenName, this.label);
        }
        if (this.listener != null) this.listener.onClick(v);
    }
}
