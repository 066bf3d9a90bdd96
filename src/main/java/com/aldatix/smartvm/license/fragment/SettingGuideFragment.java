/*
 * Fragment that shows a setting guide page in a WebView. Once views are bound, initView builds the
 * page URL from the start URL, the SIM operator and the stored phone number in display format. It
 * then loads that URL with a listener that catches two kinds of link. tel: links open the dialer,
 * and the close URL ends the guide. Both send a button event to Google Analytics. Where the close
 * URL leads depends on how the host activity was launched and on whether an snid preference is
 * stored.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.SettingGuideActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.activity.UserInfoActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.IntentCheckUtil;
import com.aldatix.smartvm.license.util.PhoneNumberUtil;
import com.aldatix.smartvm.license.util.TelephonyInfoUtil;
import com.aldatix.smartvm.license.util.WebViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import roboguice.fragment.RoboFragment;

/**
 * 設定ガイド画面フラグメント
 *
 */
@EFragment(R.layout.fragment_setting_guide)
public class SettingGuideFragment extends RoboFragment {

	/** Log タグ.*/
	private static final String TAG = SettingGuideFragment.class.getName();

	/** 設定完了URL.*/
	private static final String CLOSE_URL
		= "smartvmclose://";

	/** スタートURL（DI）.*/
	@Named("startUrl")
	@Inject
	String startUrl;

	/** WebViewUtil.*/
	@Bean
	WebViewUtil webViewUtil;

	/** WebView.*/
	@ViewById(R.id.webView_setting_guide)
	WebView webView;

	/** プリファレンス（DI）.*/
	@Pref
	AppPrefs_ preferences;

	/** GoogleAnalyticsUtility（DI）.*/
	@Bean
	GoogleAnalyticsUtil gaUtil;

	/**
	 * WebViewClientListener実装.
	 *
	 */
	public class WebViewClientListenerImpl implements
			WebViewUtil.WebViewClientListener {

		@Override
		public boolean shouldOverrideUrlLoading(
				final WebView view, final String url) {
			boolean flg = false;
			// tel: links are caught here; flg is true even when no dialer is started, so such a
			// link is reported as handled either way.
			if (url.startsWith("tel:")) {
				sendButtonEvenForGa(getString(R.string.text_ga_button_tel_link));

				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(url));

				// The dialer is started only when IntentCheckUtil.isImplicitIntet accepts the
				// intent.
				if (IntentCheckUtil.isImplicitIntet(getContext(),
						intent)) {
					startActivity(intent);
				}
				flg = true;
			} else if (url.equals(CLOSE_URL)) {

				sendButtonEvenForGa(getString(R.string.text_ga_button_complete));

				// The cast requires the host to be SettingGuideActivity_; any other host throws
				// ClassCastException.
				SettingGuideActivity_
					act = (SettingGuideActivity_) getActivity();
				// When launched from the timeline, the guide just finishes. With no snid stored,
				// it opens UserInfoActivity_ and stays open. Otherwise it starts the timeline,
				// clearing activities above it, and finishes.
				if (act.launchByTimeLine) {
					getActivity().finish();
				} else if (TextUtils.isEmpty(preferences.snid().get())) {
					UserInfoActivity_.intent(getContext())
						.launchBySettingGuide(true).start();
				} else {
					TimeLineActivity_.intent(getContext())
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
					getActivity().finish();
				}
				flg = true;
			}
			// Any URL other than the two handled above gives false.
			return flg;
		}

		@Override
		public void onPageStarted(final WebView view,
				final String url, final Bitmap favicon) {
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode) {
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			
		}
	}

	/** スタートURL設定.*/
	@AfterViews
	public void initView() {

		Log.d(TAG, "Start initView");

		String mmc = TelephonyInfoUtil.getSimOperator(getContext());
		// For example, start URL S, operator O and formatted number N give S/?mnc=O&tel=N; the
		// values are inserted as they are.
		String number = PhoneNumberUtil.convertPhoneNumberToDisplayFormat(preferences.tel_number().get());
		String url = String.format("%s/?mnc=%s&tel=%s",
				this.startUrl, mmc, number);

		WebViewClientListenerImpl viewListener = new WebViewClientListenerImpl();
		webViewUtil.setupWebView(webView, viewListener, null, "");
		// The page loads only after setupWebView, so the listener already receives the first
		// page's link events.
		webView.loadUrl(url);
	}

	/**
	 * GoogleAnalytics送信
	 *
	 * @param buttonLabel
	 * ラベル
	 *
	 */
	private void sendButtonEvenForGa(final String buttonLabel) {
		// The screen name is always the setting guide's, and only the button label varies.
		gaUtil.sendButtonEvent(getString(R.string.text_ga_screen_setting_guide),
				buttonLabel);
	}

}
