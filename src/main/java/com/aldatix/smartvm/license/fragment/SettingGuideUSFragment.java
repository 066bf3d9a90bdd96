/*
 * Drives a setup guide shown in a WebView, together with the forwarding-number check that the page
 * starts. The page reaches the app through the SettingGuideJSInterface registered as "Phone". Its
 * ReceivedStart sets viaNumberChecking and asks for contacts permission through
 * SettingGuideUSFragmentPermissionsDispatcher; either outcome then calls
 * viaNumberVerificationByApi. That method swaps the ViewSwitcher to its next view, calls the REST
 * API on a new thread and, on success, starts ViaNumberVerificationService_ with the returned
 * queue credentials. The service's result comes back as a local broadcast to
 * viaNumberVerificationReceiver, which restores the view, clears the flag and, on success, calls
 * the page's SMART_onComplete. While the flag is set, skip, back and close requests are ignored.
 */
package com.aldatix.smartvm.license.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.NoticeSettingActivity_;
import com.aldatix.smartvm.license.activity.TelNumberRegistActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment_;
import com.aldatix.smartvm.license.model.SqsQueueDataModel;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.ViaNumberVerificationApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.ViaNumberVerificationResponseModel;
import com.aldatix.smartvm.license.service.ViaNumberVerificationService_;
import com.aldatix.smartvm.license.util.ApiErrorException;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.IntentCheckUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;
import com.aldatix.smartvm.license.util.TelephonyInfoUtil;
import com.aldatix.smartvm.license.util.WebViewUtil;
import com.aldatix.smartvmcommonlib.logic.ContactsLogic;

import java.net.ConnectException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import retrofit.RestAdapter;

import roboguice.fragment.RoboFragment;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EFragment(R.layout.fragment_setting_guide_us)
@RuntimePermissions
public class SettingGuideUSFragment extends RoboFragment implements ErrorDialogFragment.OnClickListener {

    private static final String TAG = SettingGuideUSFragment.class.getName();
    /**
     * Returned to the page by GetOsType.
     */
    private static final String OS_TYPE = "Android";

    @ViewById(R.id.webView_setting_guide_us)
    WebView webView;

    @ViewById(R.id.viewSwitcher_setting_guide_us)
    ViewSwitcher viewSwitcher;

    /**
     * Page that initView loads into the WebView; it is bound by name through the injector.
     */
    @Inject
    @Named("startUrl")
    String startUrl;

    /**
     * Number that registToropoContact looks up with "+1" prefixed and passes unprefixed to
     * insertContactData.
     */
    @Inject
    @Named("toropoNumber")
    String toropoNumber;

    @Inject
    ContactsLogic contactsLogic;

    @Bean
    WebViewUtil webViewUtil;

    @Bean
    AdapterUtil adapterUtil;

    @Bean
    GoogleAnalyticsUtil gaUtil;

    @Pref
    AppPrefs_ preferences;

    /**
     * Holds the running API subscription. clear() on cancel stops it and leaves the container
     * usable. unsubscribe() in onDestroyView stops it for good, after which anything added is
     * unsubscribed at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * True from ReceivedStart until the API fails, the user cancels, or the result broadcast
     * arrives. While it is true, skipProc, webViewGoBackProc and closeProc do nothing.
     */
    private boolean viaNumberChecking = false;
    /**
     * Set only by a successful result broadcast and never reset; once set, it turns the back
     * action into a jump to the timeline.
     */
    private boolean viaNumberCompletion = false;
    /**
     * Host activity callbacks, assigned in onAttach only if the context implements ExtraListener;
     * GotoNextView does nothing while this is null.
     */
    private ExtraListener extraListener = null;

    /**
     * ビューの初期設定。
     */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        // WebViewの設定
        WebViewClientListenerImpl viewListener = new WebViewClientListenerImpl();
        WebChromeClientListenerImpl chromeListener = new WebChromeClientListenerImpl();
        webViewUtil.setupWebView(webView, viewListener, chromeListener
                , getString(R.string.text_setting_guide_title));
        // "Phone" is the JavaScript object name the page calls; onDestroyView removes the same
        // name.
        webView.addJavascriptInterface(new SettingGuideJSInterface(getActivity()), "Phone");

        // The URL is loaded only after the interface is added, so the first page can already reach
        // it.
        webView.loadUrl(startUrl);
    }

    /**
     * アタッチイベント。
     *
     * @param context Context
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        if(context instanceof ExtraListener){
            extraListener = (ExtraListener)context;
        }
    }

    /**
     * Google Analytics ボタンクリックイベント送信。
     *
     * @param button ボタン識別ラベル
     */
    private void sendButtonEvenForGa(String button){
        // Every analytics button event from this fragment is reported under the setting guide
        // screen name.
        gaUtil.sendButtonEvent(getString(R.string.text_ga_screen_setting_guide), button);
    }

    /**
     * ビューが外れるときの処理。
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        // Removes the "Phone" bridge added in initView and stops any API call still in flight.
        // Both happen before super.onDestroyView, while the views are still set.
        webView.removeJavascriptInterface("Phone");
        webView.clearCache(true);
        webView.clearHistory();
        subscriptions.unsubscribe();
        super.onDestroyView();
    }

    /**
     * TOROPO連絡先登録処理。
     */
    private void registToropoContact(){
        // Adds the contact only when no contact already matches "+1" followed by toropoNumber, so
        // repeated checks do not insert it again.
        Log.d(TAG, "Start insertToropoContact");

        // 追加する電話番号
        String searchNumber = String.format("+1%s", toropoNumber);

        // TOROPO連絡先が未登録か判断
        if (contactsLogic.isExistContactByPhoneNumber(searchNumber)) {
            Log.d(TAG, "TOROPO contact is already registered");
        }
        else {
            // TOROPO連絡先を未登録の場合は、登録処理
            String displayName = getString(R.string.text_toropo_label);
            String labelName = getString(R.string.text_toropo_name);

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false; // リソースからBitmapデータを生成する場合に、インチの自動調整をキャンセルする
            opt.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
            // 登録するアイコン画像
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_toropo_contact, opt);

            contactsLogic.insertContactData(toropoNumber, displayName, null, labelName, icon);
        }
    }

    /**
     * コンタクトアクセス許可確認【check】
     */
    @NeedsPermission({ Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS })
    public void checkContactsPermissions(){
        // Runs when both contacts permissions are held. It registers the contact first, then
        // starts the verification; the API call runs whether or not the contact already existed.
        Log.d(TAG, "Start checkContactsPermissions");

        registToropoContact();
        viaNumberVerificationByApi();
    }

    /**
     * コンタクトアクセス許可確認【Denied】
     */
    @OnPermissionDenied({ Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS })
    public void contactsPermissionDenied() {
        // Without contacts access the contact step is skipped, but verification still starts, so a
        // denial does not drop the page's request.
        Log.d(TAG, "Start contactsPermissionDenied");

        viaNumberVerificationByApi();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which matches request code 2 and calls
        // checkContactsPermissions or contactsPermissionDenied.
        SettingGuideUSFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 設定ガイド画面のスキップ
     */
    public void skipProc(){
        Log.d(TAG, "Start skipProc");

        // The dialog is shown only when no check is running. Its "skip" tag makes onOkClicked send
        // the analytics event and jump to the timeline.
        if(viaNumberChecking == false) {
            showErrDialog("skip", getString(R.string.text_setting_guide_skip),"");
        }
    }

    /**
     * 戻るボタンが押された場合の処理。
     * ページの戻りが可能な場合は1つ前に戻り、不可能な場合はアクティビティを終了。
     */
    public void webViewGoBackProc(){
        Log.d(TAG, "Start webViewGoBackProc");

        // Ignored while a check runs, so the user stays on the loading view until the check ends
        // or is cancelled.
        if(viaNumberChecking == false) {
            sendButtonEvenForGa(getString(R.string.text_ga_button_back));

            // After a successful check, back leaves the guide for the timeline and clears the
            // task, instead of stepping back through pages.
            if(viaNumberCompletion == true){
                // 転送番号の確認が完了している場合は、タイムラインへ
                TimeLineActivity_
                        .intent(getContext())
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .start();

                getActivity().finish();    // アクティビティを終了する
            }
            else {
                if (webView.canGoBack()) {
                    // 戻れる戻り一つ前に戻る
                    webView.goBack();
                } else {
                    // 戻れない場合、アクティビティを終了する
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Xボタンが押された場合の処理。
     *
     * アクティビティを終了する。
     */
    public void closeProc(){
        Log.d(TAG, "Start closeProc");

        // As with the other navigation handlers, a close during a running check is ignored.
        if(viaNumberChecking == false) {
            sendButtonEvenForGa(getString(R.string.text_ga_button_close));
            getActivity().finish();    // アクティビティを終了する
        }
    }

    /**
     * 転送番号の確認処理。
     * 番号転送依頼【numberregistrationtoken】 API
     */
    private void viaNumberVerificationByApi() {
        Log.d(TAG, "Start numberRegistrationTokenByApi");

        // This method can be reached from ReceivedStart on the WebView's JavaScript bridge thread,
        // so the switch to the loading view is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewSwitcher.showNext();
            }
        });


        // The API runs on a fresh thread and results are delivered on the main thread, because
        // every callback below touches views or starts components. The subscription is kept so
        // that cancel and onDestroyView can stop it.
        subscriptions.add(doViaNumberVerificationProc()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<SqsQueueDataModel>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "Start onCompleted");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "onError: numberregistrationtoken API", e);
                                // Any failure returns to the page view and re-enables navigation
                                // before the error is reported.
                                viewSwitcher.showPrevious();
                                viaNumberChecking = false;

                                String message = e.getMessage();

                                // Transport failures arrive as ConnectException from
                                // doViaNumberVerificationProc. Only the exact network-error text
                                // opens the "nonetworkset" dialog; any other text goes to a
                                // snackbar.
                                if (e instanceof ConnectException) {
                                    if(message.equals(getString(R.string.text_network_error))){
                                        showErrDialog("nonetworkset", "", "");
                                    }
                                    else {
                                        showSnackbar(message);
                                    }
                                }
                                else if (e instanceof ApiErrorException) {
                                    // An ApiErrorException carries the non-OK resultCode as its
                                    // message, and that code picks the dialog or snackbar text.
                                    showViaNumberVerificationApiError(message);
                                }
                                else{
                                    // Any other throwable gets the generic verification error.
                                    showSnackbar(getString(R.string.text_setting_guide_via_number_error));
                                }
                            }

                            @Override
                            public void onNext(SqsQueueDataModel queueData) {
                                // The service receives the queue URL and the three temporary
                                // credentials; its result comes back through
                                // viaNumberVerificationReceiver.
                                Log.d(TAG, "Start onNext");

                                // サービスを起動。
                                ViaNumberVerificationService_
                                        .intent(getContext())
                                        .extra("queueUrl", queueData.url)
                                        .extra("accessKey", queueData.credentials.access_key_id)
                                        .extra("secretKey", queueData.credentials.secret_access_key)
                                        .extra("sessionToken", queueData.credentials.session_token)
                                        .start();
                            }
                        }
                ));
    }

    /**
     * 転送番号の確認処理。
     * 番号転送依頼【numberregistrationtoken】 API
     */
    private Observable<SqsQueueDataModel> doViaNumberVerificationProc() {
        // Builds the call as one Observable. Failures of the API call are turned into
        // ConnectException. A response whose resultCode is not "OK" becomes an ApiErrorException,
        // and an "OK" response emits its queue.
        Log.d(TAG, "Start doViaNumberVerificationProc");

        RestAdapter adapter = adapterUtil.createApiAdapter(true
                , "===API viaNumberVerification===");
        ViaNumberVerificationApi viaNumberVerificationApi = adapter.create(ViaNumberVerificationApi.class);
        return viaNumberVerificationApi.viaNumberVerification("")
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ViaNumberVerificationResponseModel>>() {
                    @Override
                    public Observable<? extends ViaNumberVerificationResponseModel> call(Throwable throwable) {
                        // Only errors from the HTTP call itself pass through here. The
                        // ApiErrorException raised in flatMap comes later in the chain and is not
                        // rewrapped.
                        Log.e(TAG, "onErrorResumeNext: viaNumberVerification API");

                        // retrofit特有のエラーメッセージを取得
                        String errorMessage = ApiObservableErrorUtil.getRetrofitErrorMessage(getContext(),
                                throwable,R.string.text_setting_guide_via_number_error);        // デフォルトエラーメッセージ

                        // ConnectExceptionを生成し、onErrorResumeに伝える
                        Throwable cause = new ConnectException(errorMessage);

                        // addValueAsLastCause attaches a null value to the cause chain and returns
                        // the same ConnectException, so onError's instanceof checks still match
                        // it.
                        return Observable.error(OnErrorThrowable.addValueAsLastCause(cause, null));
                    }
                })
                .flatMap(new Func1<ViaNumberVerificationResponseModel, Observable<SqsQueueDataModel>>() {
                    @Override
                    public Observable<SqsQueueDataModel> call(ViaNumberVerificationResponseModel responseModel) {
                        Log.d(TAG, "Start call: viaNumberVerification API result");

                        // Exact, case-sensitive match on "OK". For example, "WARN_NO_VIANUMBER"
                        // takes the error path and ends in showViaNumberVerificationApiError.
                        if (responseModel.resultCode.equals("OK")) {
                            // 番号転送依頼OKの場合は、返却されたキューデータを渡す。
                            return Observable.just(responseModel.queue);
                        }
                        else {
                            // 番号転送依頼NGの場合は、エラーを発生させる。
                            return Observable.error(
                                    OnErrorThrowable.addValueAsLastCause(new ApiErrorException(responseModel.resultCode), null));
                        }
                    }
                });
    }

    /**
     * ダイアログのOKが押された場合の処理。
     *
     * @param kind ダイアログ種類
     * @param tag  ダイアログのタグ
     */
    @Override
    public void onOkClicked(String kind, String tag) {
        Log.d(TAG, "Start onOkClicked");

        // The tag is the one given to showErrDialog. The "authenticationRetry" and "nonetworkset"
        // dialogs match neither branch, so OK does nothing here for them.
        if(tag.equals("authentication")){
            // Only the missing-forwarding-number case opens number registration, with the skip
            // option hidden. The in-progress warning shares the tag but takes no action.
            if(kind.equals("WARN_NO_VIANUMBER")){
                TelNumberRegistActivity_.intent(getContext()).showSkip(false).start();
            }
        }
        else if(tag.equals("skip")){
            sendButtonEvenForGa(getString(R.string.text_ga_button_skip));
            // The clear-task flags make the timeline the start of a fresh task before this
            // activity finishes.
            TimeLineActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .start();
            getActivity().finish();
        }
    }

    /**
     * ダイアログのCancelが押された場合の処理。
     *
     * @param kind ダイアログ種類
     * @param tag  ダイアログのタグ
     */
    @Override
    public void onCancelClicked(String kind, String tag) {
        Log.d(TAG, "Start onCancelClicked");
    }

    /**
     * ローディング中キャンセルが選択されたとき。
     */
    @Click(R.id.button_progress_cancel)
    public void onClickedCancel() {
        // Undoes a running check in full: it restores the page view, re-enables navigation, drops
        // the API subscription while keeping the container reusable, and stops the service in case
        // it was already started.
        Log.d(TAG, "Start onClickedCancel");

        sendButtonEvenForGa(getString(R.string.text_ga_button_cancel));

        // 前のViewに戻す。
        viewSwitcher.showPrevious();
        viaNumberChecking = false;

        // 実行中の確認APIを中止。
        subscriptions.clear();

        // サービスを停止。
        ViaNumberVerificationService_
                .intent(getContext())
                .stop();
    }

    /**
     * 転送番号の確認後に呼ばれるレシーバ。
     */
    @Receiver(actions = "AMAZON_SQS_VIA_NUMBER_ACTION", local = true)
    public void viaNumberVerificationReceiver(@Receiver.Extra("errorKind") int kind, @Receiver.Extra("errorMessage") String errMessage) {

        // kind 0 means success, and 1 means a failure whose text is in errMessage. Any other value
        // only restores the view and clears the checking flag.
        Log.d(TAG, String.format("Start viaNumberVerificationReceiver kind: %d", kind));

        viewSwitcher.showPrevious();
        viaNumberChecking = false;

        switch (kind) {
            case 0:
                String url = String.format("javascript:SMART_onComplete('');");
                // Calls the page's SMART_onComplete with an empty argument. String.format has no
                // placeholders here, so the text is used as is.
                webView.loadUrl(url);

                viaNumberCompletion = true;

                break;

            case 1:
                // Shown under the "authenticationRetry" tag, which onOkClicked does not act on.
                showErrDialog("authenticationRetry", errMessage, "");
                break;

            default:
                break;
        }
    }

    //---ここまで画面固有

    /**
     * 転送番号の確認のエラーメッセージ表示。
     *
     * @param errCode API実行結果コード
     */
    private void showViaNumberVerificationApiError(String errCode) {
        String message;

        String checkResultKind = "";
        boolean needConfirm = false;

        // Two warnings get a dialog tagged "authentication" with the code as its kind. Every other
        // code, listed or not, is mapped to text by ApiObservableErrorUtil, with the generic
        // verification error as fallback, and shown as a snackbar.
        switch (errCode) {
            case "WARN_NO_VIANUMBER":
                // 転送先電話番号の登録なし確認エラー
                message = getString(R.string.text_setting_guide_not_regist_error);
                needConfirm = true;
                checkResultKind = "WARN_NO_VIANUMBER";
                break;
            case "WARN_VERIFICATION_IN_PROGRESS":
                // 番号発信動作中
                message = getString(R.string.text_setting_guide_forward_progress);
                needConfirm = true;
                checkResultKind = "WARN_VERIFICATION_IN_PROGRESS";
                break;
            case "WARN_INPUT_PARAM":
            case "INFO_NOT_US_TELNUMBER":
            case "WARN_NOT_REGISTERED":
            default:
                message = ApiObservableErrorUtil.getApiErrorMessage(getContext(), errCode
                        , R.string.text_setting_guide_via_number_error);
                break;
        }

        if (needConfirm) {
            showErrDialog("authentication", message, checkResultKind);
        }
        else {
            showSnackbar(message);
        }
    }

    /**
     * SnackBarを表示する。
     *
     * @param message メッセージ
     */
    private void showSnackbar(String message) {
        SnackbarUtil.showSnackbar(getView(), message);
    }

    /**
     * エラー時のアラートダイアログを表示する。
     *
     * @param tag        タグ情報
     * @param errMessage エラーメッセージ
     * @param kind       アラートダイアログ種類
     */
    private void showErrDialog(String tag, String errMessage, String kind) {
        ErrorDialogFragment dialogFragment = ErrorDialogFragment_.builder()
                .errMessage(errMessage).kind(kind).build();
        // Targets this fragment, which implements ErrorDialogFragment.OnClickListener, so OK and
        // Cancel can reach onOkClicked and onCancelClicked. The tag also serves as the
        // FragmentManager tag.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), tag);
    }


    //---ここからWebViewのインターフェースクラス

    /**
     * WebViewのJavaScriptInterface用クラス
     */
    private class SettingGuideJSInterface {

        /**
         * Activity captured in initView; used for the SIM lookup and to start the next screen.
         */
        private Activity mActivity;

        /**
         * コンストラクタ
         *
         * @param activity アクティビティ
         */
        public SettingGuideJSInterface(Activity activity) {
            mActivity = activity;
        }

        /**
         * 端末情報の取得
         * JSInterfaceからコールされる
         */
        @JavascriptInterface
        public String GetDeviceInfo() {
            // Returns whatever TelephonyInfoUtil.getSimOperator reports for the activity, passed
            // to the page as is.
            return TelephonyInfoUtil.getSimOperator(mActivity);
        }

        /**
         * OS種別の取得
         * JSInterfaceからコールされる
         */
        @JavascriptInterface
        public String GetOsType() {
            return OS_TYPE;
        }

        /**
         * 転送番号確認の受信待ち受け
         * JSInterfaceからコールされる
         */
        @JavascriptInterface
        public void ReceivedStart() {
            // The flag is set before the permission check, so navigation is blocked even while a
            // permission prompt is open. The dispatcher either runs the check at once or requests
            // both contacts permissions.
            viaNumberChecking = true;
            SettingGuideUSFragmentPermissionsDispatcher.checkContactsPermissionsWithCheck(SettingGuideUSFragment.this);
        }

        /**
         * 次の画面へ遷移
         * JSInterfaceからコールされる
         */
        @JavascriptInterface
        public void GotoNextView() {
            // Without a host listener the page's request is ignored. Otherwise
            // NoticeSettingActivity is opened as a fresh task only when the guide was not launched
            // from the timeline, and the host is always asked to finish.
            if(extraListener != null) {
                if(extraListener.launchByTimeLine() == false){
                    NoticeSettingActivity_
                            .intent(mActivity)
                            .launchByNotTimeLine(true)
                            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .start();
                }

                extraListener.activityFinish();
            }
        }

        /**
         * ToropoへセットするTELNumberを取得する
         */
        @JavascriptInterface
        public String GetTelNumber() {
            // Reads the stored tel_number preference each time the page asks.
            return preferences.tel_number().get();
        }
    }

    //---ここからWebView用クライアント定義

    /**
     * WebViewClientクラス
     */
    public class WebViewClientListenerImpl implements WebViewUtil.WebViewClientListener {
        /**
         * Only URL overriding is handled; the page lifecycle and error callbacks are left empty.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, String.format("Start shouldOverrideUrlLoading: %s", url));

            // Non-tel URLs return false and load in the WebView; tel: links never load there.
            boolean isOverride = false;

            // NOTE：ToropoはUS電話番号以外は転送しないので、tel:xxxx内番号のチェックなし
            if (url.startsWith("tel:")) {

                sendButtonEvenForGa(getString(R.string.text_ga_button_tel_link));

                // Uriを生成
                String phoneNumber = url.replace("tel:", "");
                // replace strips every "tel:" occurrence, so "tel:123" gives "123", and fromParts
                // uses that as the scheme-specific part.
                Uri uri = Uri.fromParts("tel", phoneNumber, null);

                // 暗黙的インテントを作成
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);

                // The dial screen opens only if IntentCheckUtil accepts the intent; the link is
                // consumed either way.
                if(IntentCheckUtil.isImplicitIntet(getContext(), intent)){
                    startActivity(intent);
                }

                isOverride = true;
            }

            return isOverride;
        }
    }

    /**
     * WebViewChromeClientクラス
     */
    public class WebChromeClientListenerImpl implements WebViewUtil.WebChromeClientListener {
        @Override
        public void onReceivedTitle(WebView view, final String title) {
            Log.d(TAG, String.format("Start onReceivedTitle: %s", title));

            // Empty titles are skipped, so the activity keeps its previous title.
            if (!TextUtils.isEmpty(title)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // webView上でタイトルが変更されても反映されるようにする。
                        // toolbarのtitleが変更されればもちろんActionBar上でもtitleは変更される。
                        Activity act = getActivity();

                        // The post may run after the fragment detaches, when getActivity returns
                        // null.
                        if (act != null) {
                            act.setTitle(title);
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host activity. launchByTimeLine tells GotoNextView whether to open
     * NoticeSettingActivity, and activityFinish closes the guide.
     */
    public interface ExtraListener {
        boolean launchByTimeLine();
        void activityFinish();
    }
}
