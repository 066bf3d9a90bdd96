/*
 * Configures a WebView with JavaScript on and zoom off, and installs a page client and a chrome
 * client that forward selected callbacks to optional listener interfaces. When a main-frame load
 * fails, the page client replaces the page with a small inline HTML document. Its title is the
 * caller's screen name, its body is a network or server error message, and the listener is then
 * told the error code. Each forwarding callback checks its listener for null, so either listener
 * may be passed as null.
 */
package com.aldatix.smartvm.license.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * ＷｅｂＶｉｅｗ汎用関数クラス.
 */
@EBean
public class WebViewUtil {

    /** タグ */
    private static final String TAG = WebViewUtil.class.getName();
    /**
     * Error pages are built as HEAD + title + BODY + message + TAIL; for example, title "Help" and
     * message M give a document titled Help whose body is M.
     */
    private static final String ERR_HTML_HEAD
        = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title>";
    private static final String ERR_HTML_BODY = "</title></head><body>";
    private static final String ERR_HTML_TAIL = "</body></html>";

    /** コンテキスト */
    @RootContext
    Context context;

    /**
     * ＷｅｂＶｉｅｗ設定共通化.
     * @param webView WebView
     * @param webViewClientListener WebViewClientListener
     * @param webChromeClientListener WebChromeClientListener
     * @param errPageTitle エラー発生時標示内容(スクリーン名)
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(final WebView webView,
            final WebViewClientListener webViewClientListener,
            final WebChromeClientListener webChromeClientListener,
            final String errPageTitle) {
        Log.d(TAG, "Start setupWebView");
        // New client objects are created per call, so calling this again on the same WebView
        // replaces the earlier listeners and error title.
        webView.setWebChromeClient(new WebChromeClientSub(webChromeClientListener));
        webView.setWebViewClient(new WebViewClientSub(webViewClientListener, errPageTitle));
        // Weviewの設定
        final WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false); //ﾋﾟﾝﾁｲﾝﾋﾟﾝﾁｱｳﾄの禁止
        settings.setJavaScriptEnabled(true); //JavaScriptを有効にします
        Log.d(TAG, "End setupWebView");
    }

    /**
     * ＷｅｂＶｉｅｗ向けWebViewClient.
     */
    private class WebViewClientSub extends WebViewClient {
        /** リスナ */
        WebViewClientListener listenerSub = null;
        /** エラー発生時に標示する文字列 */
        String errPageTitle = "";

        /**
         * コンストラクタ.
         * @param listener WebViewClientListener
         * @param errPageTitle エラー発生時標示内容(スクリーン名)
         */
        WebViewClientSub(final WebViewClientListener listener,
                final String errPageTitle) {
            this.listenerSub = listener;
            this.errPageTitle = errPageTitle;
        }

        /**
         * With no listener, false lets the WebView load the URL itself; a listener that returns
         * true takes over the navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Log.d(TAG, "shouldOverrideUrlLoading");
            boolean ret = false;
            if (listenerSub != null) {
                ret =listenerSub.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

        @Override
        public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
            Log.d(TAG, "onPageStarted");
            if (listenerSub != null) {
                listenerSub.onPageStarted(webView, url, favicon);
            }
        }

        @Override
        public void onPageFinished(final WebView webView, final String url) {
            Log.d(TAG, "Start onPageFinished");
            if (listenerSub != null) {
                listenerSub.onPageFinished(webView, url);
            }
        }

        /**
         * This is the API 23+ variant.
         */
        @TargetApi(23)
        @Override
        public void onReceivedError(
                final WebView webView, final WebResourceRequest request, final WebResourceError error) {
            Log.d(TAG, "onReceivedError");
            // Errors for sub-resources such as images or frames are ignored, so one failed asset
            // does not replace the whole page with the error document.
            if (!request.isForMainFrame()) {
                return;
            }
            final int errcd = error.getErrorCode();
            // The error page load starts before the listener is told, so a listener that loads
            // other content in its callback replaces the error page.
            showError(webView, errcd);
            if (listenerSub != null) {
                listenerSub.onReceivedError(webView, errcd);
            }
        }

        /**
         * This is the older variant; it has no frame information, so every error it receives shows
         * the error page.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(final WebView webView, final int errcd, final String description, final String failUrl) {
            Log.d(TAG, "onReceivedError");
            showError(webView, errcd);
            if (listenerSub != null) {
                listenerSub.onReceivedError(webView, errcd);
            }
        }

        private void showError(final WebView view, final int errcd) {
            String errMsg;
            // Host lookup, timeout and connection failures count as a lost network; every other
            // code is shown as a server error together with the code.
            switch (errcd) {
                // ネットワーク接続系エラーの場合は、ネットワークが切断したメッセージを表示
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_CONNECT:
                    errMsg = context.getString(R.string.text_network_error);
                    // errPageTitle is inserted as given; a null title is formatted as the text
                    // "null".
                    errMsg = String.format(
                                    "%s%s%s%s%s",
                                    ERR_HTML_HEAD,
                                    errPageTitle,
                                    ERR_HTML_BODY,
                                    errMsg,
                                    ERR_HTML_TAIL);
                    // The null base URL gives the document no origin, and "utf-8" matches the
                    // charset declared in the page head.
                    view.loadDataWithBaseURL(null, errMsg, "text/html", "utf-8", null);
                    break;
                default:
                    // それ以外のエラーの場合は、サーバーｴﾗｰが発生のメッセージを表示
                    errMsg = context.getString(R.string.text_network_sever_error);
                    // The code is appended right after the message and followed by ")"; for
                    // example, code -1 yields the message, then "-1)", then the closing tags.
                    errMsg = String.format(
                            "%s%s%s%s%s)%s",
                            ERR_HTML_HEAD,
                            errPageTitle,
                            ERR_HTML_BODY,
                            errMsg,
                            String.valueOf(errcd),
                            ERR_HTML_TAIL);
                    view.loadDataWithBaseURL(null, errMsg, "text/html", "utf-8", null);
                    break;
            }
        }
    }

    /**
     * ＷｅｂＶｉｅｗ向けWebChromeClient.
     */
    protected class WebChromeClientSub extends WebChromeClient {
        /** リスナ */
        WebChromeClientListener listenerSub = null;

        /**
         * コンストラクタ.
         * @param listener WebChromeClientListener
         */
        public WebChromeClientSub(final WebChromeClientListener listener) {
            this.listenerSub = listener;
        }

        /**
         * Progress is only logged and never forwarded.
         */
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            Log.d(TAG, String.format("onProgressChanged web view progress: %d", newProgress));
        }

        /**
         * Console output from page scripts is logged with its source position, and returning true
         * marks it as handled.
         */
        @Override
        public boolean onConsoleMessage(final ConsoleMessage cm) {
            Log.d(TAG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
            return true;
        }

        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            // The title is the only chrome callback that is passed on to the listener.
            Log.d(TAG, "onReceivedTitle");
            if (listenerSub != null) {
                listenerSub.onReceivedTitle(view, title);
            }
        }
    }

    /**
     * ＷｅｂＶｉｅｗ向けWebViewClientリスナ.
     */
    public interface WebViewClientListener {
        /**
         * WebView 向け shouldOverrideUrlLoading.
         * リスナへの委譲
         * @param view WebView
         * @param url String
         * @return 結果
         */
        boolean shouldOverrideUrlLoading(
                final WebView view, final String url);
        /**
         * WebView 向け onPageStarted.
         * リスナへの委譲
         * @param webView WebView
         * @param url String
         * @param favicon Bitmap
         */
        void onPageStarted(
                final WebView webView, final String url, final Bitmap favicon);
        /**
         * WebView 向け onPageFinished.
         * リスナへの委譲
         * @param webView WebView
         * @param url String
         */
        void onPageFinished(
                final WebView webView, final String url);
        /**
         * WebView 向け onReceivedError.
         * リスナへの委譲
         * @param webView WebView
         * @param errcd int
         */
        void onReceivedError(
                final WebView webView, final int errcd);
    }

    /**
     * ＷｅｂＶｉｅｗ向けWebChromeClientリスナ.
     */
    public interface WebChromeClientListener {
        /**
         * WebView 向け onReceivedTitle.
         * リスナへの委譲
         * @param webView WebView
         * @param title String
         */
        void onReceivedTitle(
                final WebView webView, final String title);
    }
}
