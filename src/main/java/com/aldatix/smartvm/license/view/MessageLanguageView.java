/*
 * Row that shows the message language with a progress spinner, and stays hidden whenever a test
 * telephone number is set in the app preferences. setProgressVisibility drives its two states:
 * with no name yet it shows the spinner and a placeholder text that cannot be tapped, and once a
 * name arrives it hides the spinner, shows the name and makes it tappable. A tap disables further
 * taps and notifies the registered languageClickListener; the caller turns taps back on through
 * setProgressVisibility or setLanguageNameClickable.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.message_language)
public class MessageLanguageView extends LinearLayout {

    public interface languageClickListener {
        void onLanguageClicked();
    }

    private static final String TAG = MessageLanguageView.class.getName();

    @Pref
    AppPrefs_ preferences;

    @ViewById(R.id.layout_message_language)
    LinearLayout languageLayout;
    @ViewById(R.id.textView_message_language)
    TextView languageTextView;
    @ViewById(R.id.progressBar_language)
    ProgressBar languageProgress;

    /**
     * Without a listener, taps on the language text do nothing and leave it clickable.
     */
    private languageClickListener mClickListener = null;

    private Context mContext;


    public MessageLanguageView(Context context) {
        super(context);
        mContext = context;
    }

    public MessageLanguageView(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
    }

    public void setLanguageClickListener(languageClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * 言語名の更新
     *
     * @param name 言語名
     */
    public void setProgressVisibility(String name) {
        // The outer layout is made visible first, still subject to the test-number rule in
        // setLayoutVisibility.
        setLayoutVisibility(View.VISIBLE);
        // Null and empty names both count as still loading: spinner shown, placeholder text, taps
        // disabled.
        if (TextUtils.isEmpty(name)) {
            languageProgress.setVisibility(View.VISIBLE);
            setLanguageName(this.mContext.getString(R.string.text_message_language));
            setLanguageNameClickable(false);
        } else {
            languageProgress.setVisibility(View.GONE);
            setLanguageName(name);
            setLanguageNameClickable(true);
        }
    }

    /**
     * 言語選択処理の表示、非表示
     *
     * @param visibility View.VISIBLE:表示　View.GONE:非表示
     */
    public void setLayoutVisibility(int visibility) {
        // Any non-empty test telephone number overrides the argument, so for example VISIBLE still
        // ends as GONE.
        if (TextUtils.isEmpty(this.preferences.test_tel_number().get())) {
            languageLayout.setVisibility(visibility);
        } else {
            languageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 言語名の更新
     *
     * @param name 言語名
     */
    public void setLanguageName(String name) {
        languageTextView.setText(name);
    }

    /**
     * 言語選択のクリック有効、無効設定
     * @param clickable トリガ
     */
    public void setLanguageNameClickable(Boolean clickable) {
        languageTextView.setClickable(clickable);
    }

    /**
     * 言語選択クリック処理
     */
    @Click(R.id.textView_message_language)
    public void languageClicked() {
        Log.d(TAG, "Start languageClicked");
        if (this.mClickListener != null) {
            // Taps are disabled before the listener runs, so a second tap is ignored until the
            // caller enables them again.
            setLanguageNameClickable(false);
            this.mClickListener.onLanguageClicked();
        }
    }
}
