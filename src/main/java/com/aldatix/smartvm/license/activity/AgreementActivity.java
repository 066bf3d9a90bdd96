package com.aldatix.smartvm.license.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AgreementActivity.
 */
@EActivity(R.layout.activity_agreement)
public class AgreementActivity extends GaBaseActivity {

    /** log tag. */
    private static final String TAG = AgreementActivity.class.getName();

    /** 利用規約のURL */
    @Inject
    @Named("eulaUrl")
    String eulaUrl;

    /** 利用規約を表示するWebView */
    @ViewById(R.id.webView_agreement)
    WebView webView;

    @Pref
    AppPrefs_ preferences;

    /** 利用規約を表示する. */
    @AfterViews
    public void initView() {
        webView.loadUrl(eulaUrl);
    }

    /** 「同意する」ボタン押下: 同意済みを保存してタイムラインへ戻る. */
    @Click(R.id.button_agreement_agree)
    public void onClickedAgree() {
        preferences.view_agreement().put(true);
        TimeLineActivity_.intent(this).start();
        finish();
    }

    /** onCreate. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** get Screen Name. */
    @Override
    protected String getScreenName() {
        return getString(R.string.text_ga_screen_agreement);
    }

    /** is Screen ViewFlag. */
    @Override
    protected boolean isScreenViewFlag() {
        return true;
    }
}
