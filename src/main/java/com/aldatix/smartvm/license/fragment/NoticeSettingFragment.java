/*
 * Hosts the notice-settings site in a WebView and connects two hook pages of it to the app.
 * initView builds hook strings from the injected domain, installs the listeners and loads the
 * settings URL. The WebView client then compares each URL's host and path with those strings.
 * Starting the session hook without a token fetches a session response through the REST API off
 * the main thread, then reloads the page with it as the token, after which history is cleared.
 * Navigating to the Facebook hook is cancelled and the page is reopened outside the WebView with
 * the JSESSIONID cookie value. Failures open an error dialog whose OK button closes the activity.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment_;
import com.aldatix.smartvm.license.rest.SessionIdApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.SessionIdResponseModel;
import com.aldatix.smartvm.license.util.ApiErrorException;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.WebViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.RestAdapter;

import roboguice.fragment.RoboFragment;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 通知設定フラグメント
 */
@EFragment(R.layout.fragment_notice_setting)
public class NoticeSettingFragment extends RoboFragment implements ErrorDialogFragment.OnClickListener {
    private static final String TAG = NoticeSettingFragment.class.getName();

	/**
	 * Matched as a substring within each cookie of the page's cookie string; the text after the
	 * first '=' of the matching cookie becomes the session value.
	 */
	private static final String COOKIE_KEY_SESSION = "JSESSIONID";
    private static final String URL_SESSION_ID = "sessionId";
    /**
     * Whether this query parameter is present on the session hook page decides the flow: when it
     * is absent a session fetch starts, and when it is present the history is cleared after the
     * load.
     */
    private static final String URL_TOKEN = "token";
    private static final String PATH_NAME_NOTIFY_SESSION = "notify_setting_session.html";
    private static final String PATH_NAME_NOTIFY_FACEBOOK = "notify_setting_facebook.html";
    /**
     * Both hook strings hold host plus path with no scheme, so they can be compared
     * case-insensitively with Uri.getHost() + Uri.getPath() of a loaded URL, which leaves out the
     * query; they stay null until initView runs.
     */
    private String notifySessionHookUrl;
    private String notifyFacebookHookUrl;

    /** Observable操作用 */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /** Web Viewフィールド */
    @ViewById(R.id.webView_notice_setting)
    WebView webView;

    /** 通知設定ドメイン */
    @Inject
    @Named("noticedomain")
    String noticeDomain;

    /** 通知設定用URL */
    @Inject
    @Named("noticeSettingUrl")
    String noticeSettingUrl;

    @Bean
    GoogleAnalyticsUtil gaUtil;

    @Bean
    AdapterUtil adapterUtil;

    @Bean
    WebViewUtil webViewUtil;

    /** 起動元確認リスナ */
    private ExtraListener extraListener = null;

    /**
     * 画面表示
     */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        // セッションフック切り替え用URLの作成
        Uri.Builder builderSession = new Uri.Builder();
        // With a domain value such as host.example, path() then appendPath() yield
        // "host.example/notify_setting_session.html", the same shape as the host-plus-path string
        // taken from each started page.
        builderSession.path(noticeDomain);
        builderSession.appendPath(PATH_NAME_NOTIFY_SESSION);
        notifySessionHookUrl = builderSession.build().toString();

        // Facebookフック用URLの作成
        Uri.Builder builderFacebook = new Uri.Builder();
        // Built the same way; a navigation to this host and path is intercepted in
        // shouldOverrideUrlLoading instead of being loaded.
        builderFacebook.path(noticeDomain);
        builderFacebook.appendPath(PATH_NAME_NOTIFY_FACEBOOK);
        notifyFacebookHookUrl = builderFacebook.build().toString();

        // Webviewの設定を行う
        WebViewClientListenerImpl viewListener = new WebViewClientListenerImpl();
        WebChromeClientListenerImpl chromeListener = new WebChromeClientListenerImpl();
        // The hook strings must be built before the first load, because the listener callbacks
        // compare every URL against them.
        this.webViewUtil.setupWebView(this.webView, viewListener, chromeListener,
                                      getString(R.string.title_activity_notice_setting));
        this.webView.addJavascriptInterface(null, "Phone");
        // The entry page; the same URL is the fallback when no session cookie is found and the
        // target of reloadListPage.
        this.webView.loadUrl(noticeSettingUrl);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // A host that does not implement ExtraListener leaves the field null, and onOkClicked then
        // skips the timeline restart.
        if (context instanceof ExtraListener) {
            this.extraListener = (ExtraListener) context;
        }
    }

	/**
     * GA解析送信
     * @param eventLabel イベントラベル
	 */
    private void sendButtonEvenForGa(final String eventLabel) {
		this.gaUtil.sendButtonEvent(getString(R.string.text_ga_screen_notice_setting), eventLabel);
	}

    /**
     * フラグメント破棄
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        this.webView.clearCache(true);
        this.webView.clearHistory();
        // Cancelling here drops a pending session request so its onNext cannot load a URL into the
        // WebView after the view is gone.
        this.subscriptions.unsubscribe();
        super.onDestroyView();
    }

	/**
     * Webviewの戻るボタン処理
	 */
    public void webViewGoBackProc() {
        Log.d(TAG, "Start webViewGoBackProc");
		// The back event is reported even when it ends up finishing the activity.
		sendButtonEvenForGa(getString(R.string.text_ga_button_back));
		// 既に設定画面のルートの場合、Activityを終了
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            getActivity().finish();
        }
	}

	/**
     * リストページに遷移
	 */
    public void reloadListPage() {
        Log.d(TAG, "Start reloadListPage");
        // Earlier back entries are dropped before the list page is loaded again.
        this.webView.clearHistory();
        this.webView.loadUrl(noticeSettingUrl);
	}

    /**
     * Fetches a session token and, on success, reloads the given tokenless hook URL with the token
     * appended; the subscription is held in subscriptions so onDestroyView can cancel it.
     */
    private void sessionIdByApi(final WebView view, final String url) {
        Log.d(TAG, "Start sessionIdByApi");

        // The request runs on a new thread, but results are delivered on the main thread because
        // onNext and onError touch the WebView and the fragment manager.
        this.subscriptions.add(
                doSessionIdProc().subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "Start onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: sessionid API", e);
                            String message = e.getMessage();
                            // Failures of the HTTP call itself arrive as ConnectException (see
                            // doSessionIdProc). The network-error text selects the no-network
                            // dialog with an empty message, and any other message is shown in an
                            // authentication dialog. Throwables of other types are only logged.
                            if (e instanceof ConnectException) {
                                if (message.equals(getString(R.string.text_network_error))) {
                                    showErrDialog("nonetworkset", "");
                                } else {
                                    showErrDialog("authentication", message);
                                }
                            } else if (e instanceof ApiErrorException) {
                                showErrDialog("authentication", message);
                            }
                        }

                        @Override
                        public void onNext(String res) {
                            Log.d(TAG, "Start onNext");
                            // The token is already URL-encoded JSON, so it is appended as is. A
                            // load of ".../notify_setting_session.html" becomes that URL plus
                            // "?token=" and the value, which no longer counts as tokenless, so it
                            // does not start another fetch.
                            String targetUrl = url.concat(String.format("?%s=%s", URL_TOKEN, res));
                            view.loadUrl(targetUrl);
                        }
                    })
              );
    }

    /**
     * セッションID取得
     * @return セッションRXオブジェクト
     */
    private Observable<String> doSessionIdProc() {
        Log.d(TAG, "Start doSessionIdProc");

        // Retrofitを構築する
        RestAdapter adapter = this.adapterUtil.createApiAdapter(true, "===API sessionid===");

        // onErrorResumeNext comes before flatMap, so only failures of the HTTP call are rewrapped
        // as ConnectException with a message from ApiObservableErrorUtil. Errors raised inside
        // flatMap stay ApiErrorException, which lets the subscriber tell the two apart.
        return adapter.create(SessionIdApi.class).sessionId()
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends SessionIdResponseModel>>() {
                   @Override
                   public Observable<? extends SessionIdResponseModel> call(Throwable throwable) {
                       Log.e(TAG, "onErrorResumeNext: sessionid API");
                       String message = ApiObservableErrorUtil.getRetrofitErrorMessage(getContext(), throwable, R.string.text_notice_setting_error);
                       return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(message), null));
                   }
               })
               .flatMap(new Func1<SessionIdResponseModel, Observable<String>>() {
                   @Override
                   public Observable<String> call(SessionIdResponseModel responseModel) {
                       Log.d(TAG, "Start call: sessionid API result");
                       // An OK response is passed on whole: the model is serialised to JSON with
                       // Gson and URL-encoded as UTF-8, and that single string is emitted. Any
                       // other result code becomes an ApiErrorException whose message is looked up
                       // from that code, with the notice-setting error text passed along.
                       if (responseModel.resultCode.equals("OK")) {
                           String encodedResponse;
                           try {
                               Gson gson = new Gson();
                               encodedResponse = URLEncoder.encode(gson.toJson(responseModel, SessionIdResponseModel.class), "UTF-8");
                           } catch (UnsupportedEncodingException e) {
                               // An encoding failure is reported with the generic notice-setting
                               // error text.
                               return Observable.error(OnErrorThrowable.addValueAsLastCause(new ApiErrorException(getString(R.string.text_notice_setting_error)), null));
                           }
                           return Observable.just(encodedResponse);

                       } else {
                           String message = ApiObservableErrorUtil.getApiErrorMessage(getContext(), responseModel.resultCode, R.string.text_notice_setting_error);
                           return Observable.error(OnErrorThrowable.addValueAsLastCause(new ApiErrorException(message), null));
                       }
                   }
               });
    }

	/**
     * エラーダイアログOKボタン処理
     * @param kind 種別
	 * @param tag タグ
	 */
    @Override
    public void onOkClicked(final String kind, final String tag) {
        Log.d(TAG, "Start onOkClicked");

		// ライセンス一覧画面から起動確認
        if (this.extraListener != null && !this.extraListener.launchByTimeLine()) {
			// ライセンス一覧画面に遷移
            TimeLineActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
		}
        getActivity().finish();
	}

	/**
     * エラーダイアログCancelボタン処理
     * @param kind 種別
	 * @param tag タグ
	 */
    @Override
    public void onCancelClicked(final String kind, final String tag) {
        // Cancel leaves the screen open and does nothing else.
        Log.d(TAG, "Start onCancelClicked");
    }

	/**
     * エラーダイアログ表示
     * @param tag タグ
	 * @param errMessage エラーメッセージ
	 */
    private void showErrDialog(final String tag, final String errMessage) {
		ErrorDialogFragment newFragment = ErrorDialogFragment_.builder().errMessage(errMessage).build();
		// Setting this fragment as the target lets the dialog reach it through getTargetFragment,
		// where the OnClickListener callbacks live; the tag names the dialog in the fragment
		// manager.
		newFragment.setTargetFragment(this, 0);
		newFragment.show(getFragmentManager(), tag);
	}

	/**
     * 起動元確認リスナ
	 */
    public interface ExtraListener {
        /**
         * Reports whether the host was started from the timeline screen; read only in onOkClicked.
         */
        Boolean launchByTimeLine();
    }

    /**
     * Webviewリスナクラス
     */
    public class WebViewClientListenerImpl implements WebViewUtil.WebViewClientListener {

        /**
         * Load errors get no handling here.
         */
        @Override
        public void onReceivedError(final WebView view, final int errorCode) {
        }

        /**
         * Returning true stops the WebView from loading the URL itself. Only the Facebook hook
         * page, matched by host plus path with the query ignored, is intercepted; every other URL
         * returns false and loads normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Log.d(TAG, String.format("Start shouldOverrideUrlLoading: %s", url));

            boolean doRequest = false;

            // 遷移先URLを監視
            Uri uri = Uri.parse(url);
            String path = uri.getHost() + uri.getPath();
            if (path.equalsIgnoreCase(notifyFacebookHookUrl)) {
                String sessionId = "";
				String strCookie = CookieManager.getInstance().getCookie(url);
				if (!TextUtils.isEmpty(strCookie)) {
                    // For a cookie string "lang=en; JSESSIONID=ABC123" the pieces are trimmed, the
                    // second contains the key, and splitting it on '=' yields "ABC123"; the first
                    // match that has a value stops the loop.
                    String[] cookies = strCookie.split(";");
                    for (int i = 0, len = cookies.length; i < len; i++) {
						String cookie = cookies[i].trim();
                        if (cookie.contains(COOKIE_KEY_SESSION)) {
							String[] vals = cookie.split("=");
                            if (vals.length >= 2) {
								sessionId = vals[1].trim();
								break;
							}
						}
                	}
				}
				// sessionIDをエンコードしてから呼び出す
                if (sessionId.isEmpty()) {
                    // With no session cookie the WebView goes back to the settings entry page
                    // instead of opening the hook.
                    view.loadUrl(noticeSettingUrl);
                } else {
                    try {
                        String encodedSessionId = URLEncoder.encode(sessionId, "UTF-8");
                        String newUrl = url.concat(String.format("?%s=%s", URL_SESSION_ID, encodedSessionId));
        				Uri openUri = Uri.parse(newUrl);
        				Intent intent = new Intent(Intent.ACTION_VIEW, openUri);
                        // The hook URL, with the encoded session as the sessionId parameter, goes
                        // to whatever activity handles ACTION_VIEW for it, outside this WebView.
                        startActivity(intent);
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "shouldOverrideUrlLoading", e);
                    }
                }
				// The navigation counts as handled even when encoding fails and nothing is opened.
				doRequest = true;
			}
			return doRequest;
		}

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            Log.d(TAG, String.format("Start onPageStarted: %s", url));

            // Any exception while checking the URL or starting the fetch is shown as an
            // authentication error dialog.
            try {
				// トークンパラメータがない場合
                if (isEmptySessionHtml(url)) {
                    // API呼び出し
                    sessionIdByApi(view, url);
				}
            } catch (Exception e) {
				Log.d(TAG, "Exception", e);
                String errMessage = getContext().getString(R.string.text_notice_setting_error);
                showErrDialog("authentication", errMessage);
            }
		}

        @Override
        public void onPageFinished(final WebView view, final String url) {
            Log.d(TAG, String.format("Start onPageFinished %s", url));

            try {
                // トークンありパラメータの場合
                if (isParamSessionHtml(url)) {
                    // With history cleared once the token page has loaded, going back cannot
                    // return to the tokenless page, whose load would start another fetch.
                    view.clearHistory();
				}
            } catch (Exception e) {
				Log.d(TAG, "Exception", e);
                String errMessage = getContext().getString(R.string.text_notice_setting_error);
                showErrDialog("authentication", errMessage);
			}
		}

		/**
         * トークンなしhtml直か否かの確認
         * @param url URL
         * @return true: 該当している false: 該当していない
         * @throws UnsupportedOperationException 例外
         * @throws NullPointerException 例外
		 */
        private boolean isEmptySessionHtml(final String url) throws UnsupportedOperationException, NullPointerException {
            Log.d(TAG, "Start isEmptySessionHtml");

            Uri uri = Uri.parse(url);
            String path = uri.getHost() + uri.getPath();
            boolean result = false;
            if (path.equalsIgnoreCase(notifySessionHookUrl)) {
                String param = uri.getQueryParameter(URL_TOKEN);
                if (TextUtils.isEmpty(param)) {
                    result = true;
                }
			}

            Log.d(TAG, String.format("End isEmptySessionHtml %s", Boolean.toString(result)));

			return result;
		}

		/**
         * トークンありhtml直か否かの確認
         * @param url URL
         * @return true: 該当している false: 該当していない
         * @throws UnsupportedOperationException 例外
         * @throws NullPointerException 例外
		 */
        private boolean isParamSessionHtml(final String url) throws UnsupportedOperationException, NullPointerException {
            Log.d(TAG, "Start isEmptySessionHtml");

            // The mirror test: the same hook match, but true only for a non-empty token, so for
            // any URL at most one of the two checks holds.
            Uri uri = Uri.parse(url);
            String path = uri.getHost() + uri.getPath();
            boolean result = false;
            if (path.equalsIgnoreCase(notifySessionHookUrl)) {
                String param = uri.getQueryParameter(URL_TOKEN);
                if (!TextUtils.isEmpty(param)) {
                    result = true;
                }
			}

            Log.d(TAG, String.format("End isParamSessionHtml %s", Boolean.toString(result)));

            return result;
		}

	}

    /**
     * Webviewリスナクラス
     */
    public class WebChromeClientListenerImpl implements WebViewUtil.WebChromeClientListener {
        /**
         * Non-empty page titles become the activity title; the update is posted to the main looper
         * and skipped if the fragment has no activity by the time it runs.
         */
        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            Log.d(TAG, String.format("Start onReceivedTitle: %s", title));

            if (!TextUtils.isEmpty(title)) {
                Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.setTitle(title);
                            }
                        }
                });
            }

        }
	}
}
