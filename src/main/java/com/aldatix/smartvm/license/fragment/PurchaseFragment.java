/*
 * A purchase screen that offers a trial, buying a license through Play in-app billing, restoring a
 * purchase, logging in, or opening an external sign-up page. When the views are bound it sets
 * which buttons show, based on the host activity's listener and the US country check, and then
 * binds the billing service. Once the service connects, it fetches the item price and puts it on
 * the purchase button. Purchase and restore run through Observables from purchaseUtil on a new
 * thread, with results handled on the main thread. A server response that succeeds is saved to
 * preferences, and a dialog then routes to the next screen and finishes the activity. Each call
 * switches viewSwitcher to its next child while running and back when done, and all subscriptions
 * are released in onDestroyView.
 */
package com.aldatix.smartvm.license.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.IdentificationActivity_;
import com.aldatix.smartvm.license.activity.LoginActivity_;
import com.aldatix.smartvm.license.activity.SettingGuideActivity_;
import com.aldatix.smartvm.license.activity.SettingGuideUSActivity_;
import com.aldatix.smartvm.license.activity.TelNumberRegistActivity_;
import com.aldatix.smartvm.license.activity.TestStartActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.model.AppBillingPurchaseDataModel;
import com.aldatix.smartvm.license.model.AppBillingSkuDetailDataModel;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.response.PlayStoreActivationResponseModel;
import com.aldatix.smartvm.license.rest.response.PlayStoreResponseBaseModel;
import com.aldatix.smartvm.license.util.AndroidIdUtil;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.DestinationCountryUtil;
import com.aldatix.smartvm.license.util.NotificationUtil;
import com.aldatix.smartvm.license.util.PurchaseUtil;
import com.aldatix.smartvm.license.util.PurchaseUtil.PurchaseErrorCode;
import com.aldatix.smartvm.license.util.PurchaseUtil.PurchaseResult;
import com.aldatix.smartvm.license.util.PurchaseUtil.RestoreErrorCode;
import com.aldatix.smartvm.license.util.PurchaseUtil.RestoreResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import roboguice.fragment.RoboFragment;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EFragment(R.layout.fragment_purchase)
public class PurchaseFragment extends RoboFragment {

    private static final String TAG = PurchaseFragment.class.getName();

    /**
     * The request code used to launch the Play purchase flow; onActivityResult ignores results
     * that carry any other code.
     */
    private static final int BUY_REQUEST_CODE = 2000;

    @ViewById(R.id.button_purchase_test)
    Button buttonPurchaseTest;

    @ViewById(R.id.button_purchase_purchase)
    Button purchaseButton;

    @ViewById(R.id.button_purchase_restoration)
    Button buttonPurchaseRestoration;

    @ViewById(R.id.button_purchase_others)
    Button buttonPurchaseOthers;

    @ViewById(R.id.button_purchase_login)
    Button buttonPurchaseLogin;

    /**
     * Every asynchronous call here runs showNext when it starts and showPrevious in onCompleted or
     * onError, so the two children swap for the length of the call.
     */
    @ViewById(R.id.viewSwitcher_purchase)
    ViewSwitcher viewSwitcher;

    /**
     * Hidden in reopen mode and shown for non-US users; the US branch leaves it as the layout
     * defines it.
     */
    @ViewById(R.id.textView_purchase_covenanted)
    TextView textPurchaseCovenanted;

    /**
     * Base address for the page opened by the others button, which appends the device's Android ID
     * as a query parameter.
     */
    @Inject
    @Named("entryUrl")
    String entryUrl;

    /**
     * Holds the access key, trial number, login id, license fields and flags that the purchase and
     * restore flows read and overwrite.
     */
    @Pref
    AppPrefs_ preferences;

    @Bean
    DestinationCountryUtil destinationCountryUtil;

    @Bean
    PurchaseUtil purchaseUtil;

    /**
     * Set only in onServiceConnected and cleared on disconnect; it is passed as-is to
     * purchaseUtil, so a click before the service connects hands it null.
     */
    private IInAppBillingService mBillingService;

    /**
     * Collects every billing and server subscription so that all of them can be cancelled together
     * when the view is destroyed.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * 画面状態による追加処理を行うためのリスナー
     */
    public interface ExtraListener {

        /**
         * testボタンを非表示にするか
         * 
         * @return true:削除/false:削除しない
         */
        public boolean invisibleTestButton();
    }

    /**
     * Set in onAttach only when the host activity implements ExtraListener; while it is null,
     * every check treats reopen mode as off.
     */
    private ExtraListener extraListener = null;

    /**
     * ダイアログのボタンクリック時のリスナー
     * 
     */
    public interface AlertDialogButtonClickListener {
        /**
         * Receives the dialog whose positive button was tapped, so the handler can start the next
         * screen.
         */
        public void onClickPositiveButton(AlertDialog dialog);
    }

    /**
     * Binds to the Play billing service; when the connection arrives it immediately triggers the
     * price lookup, so the price appears only after binding succeeds.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Start onServiceDisconnected");
            mBillingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Start onServiceConnected");
            // Wraps the raw binder in the AIDL proxy that purchaseUtil uses to call the billing
            // API.
            mBillingService = IInAppBillingService.Stub.asInterface(service);

            // get price
            setPriceFromGetSkuDetails();
        }
    };

    @AfterViews
    public void initViews() {
        Log.d(TAG, "Start initViews");

        // Reopen mode: only the purchase button stays visible, and its label changes to the reopen
        // text.
        if (extraListener != null && extraListener.invisibleTestButton()) {
            buttonPurchaseTest.setVisibility(View.GONE);
            buttonPurchaseRestoration.setVisibility(View.GONE);
            buttonPurchaseOthers.setVisibility(View.GONE);
            buttonPurchaseLogin.setVisibility(View.GONE);
            textPurchaseCovenanted.setVisibility(View.GONE);

            String strPurchaseText = getString(R.string.button_purchase_purchase_reopen);
            purchaseButton.setText(strPurchaseText);
        } else {
            // US users get only purchase and restore; trial, others and login are hidden.
            if (destinationCountryUtil.isCountryUS()) {
                buttonPurchaseTest.setVisibility(View.GONE);
                buttonPurchaseOthers.setVisibility(View.GONE);
                buttonPurchaseLogin.setVisibility(View.GONE);
                purchaseButton.setVisibility(View.VISIBLE);
                buttonPurchaseRestoration.setVisibility(View.VISIBLE);
            } else {
                // Non-US users see trial, restore, others and the covenant text; the purchase and
                // login buttons keep the visibility set in the layout.
                buttonPurchaseTest.setVisibility(View.VISIBLE);
                buttonPurchaseRestoration.setVisibility(View.VISIBLE);
                buttonPurchaseOthers.setVisibility(View.VISIBLE);
                textPurchaseCovenanted.setVisibility(View.VISIBLE);
            }

            // This is the price-less label; setPriceFromGetSkuDetails later rebuilds it with the
            // price appended.
            String strPurchaseText = getString(R.string.button_purchase_purchase);
            purchaseButton.setText(strPurchaseText);

        }

        // Since Android 5.0, bindService rejects implicit service intents, so the package is set
        // explicitly to make the intent resolve to the Play Store's billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getContext().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity opts into reopen mode by implementing ExtraListener; other hosts leave
        // the listener null.
        if (activity instanceof ExtraListener) {
            extraListener = (ExtraListener) activity;
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        // Unsubscribing first stops pending callbacks from touching views or showing dialogs after
        // the view is gone; unbinding then releases the billing service.
        subscriptions.unsubscribe();
        if (mServiceConn != null) {
            getContext().unbindService(mServiceConn);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "Start onActivityResult");
        if (requestCode == BUY_REQUEST_CODE) {
            // RESPONSE_CODE and INAPP_PURCHASE_DATA are the extras the Play billing flow returns;
            // the code is only logged, and the JSON feeds the completion call.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            Log.d(TAG, String.format("response code: %s", String.valueOf(responseCode)));
            Log.d(TAG, String.format("purchase data: %s", purchaseData));

            // Any non-OK result, such as the user cancelling the Play dialog, shows the generic
            // Google billing error and sends nothing to the server.
            if (resultCode == Activity.RESULT_OK) {
                // 購入完了処理
                Gson gson = new GsonBuilder().create();
                // Parses the purchase JSON into a model so that purchaseItemComplete can send it
                // to the server along with the stored access key.
                AppBillingPurchaseDataModel purchaseDataModel =
                        gson.fromJson(purchaseData, AppBillingPurchaseDataModel.class);

                String accessKey = preferences.accesskey().get();

                viewSwitcher.showNext();
                // Reports the purchase to the server off the main thread; the response is
                // delivered on the main thread so that it can update views and show dialogs.
                subscriptions.add(purchaseUtil.purchaseItemComplete(purchaseDataModel, accessKey)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<PlayStoreResponseBaseModel>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "Start onCompleted");
                                viewSwitcher.showPrevious();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Log.e(TAG, "onError: purchaseItemComplete", throwable);
                                viewSwitcher.showPrevious();
                                // Passing null makes showPurchaseError fall back to the generic
                                // purchase-completion error message.
                                showPurchaseError(null);
                            }

                            @Override
                            public void onNext(PlayStoreResponseBaseModel model) {
                                Log.d(TAG, "Start onNext");

                                String strErrorMsg;

                                // The server's result code is matched case-insensitively; only
                                // "OK" saves the response and moves on.
                                if (model.resultCode.equalsIgnoreCase("OK")) {
                                    // 設定へ遷移
                                    setPurchaseResponse(model);
                                    showPurchaseCompleteDialog();
                                } else {
                                    // 購入処理失敗
                                    strErrorMsg =
                                            ApiObservableErrorUtil.getApiErrorMessage(getContext(), model.resultCode,
                                                    R.string.text_purchase_completion_error);

                                    String strOk = getString(R.string.text_ok);
                                    showErrorDialog(strErrorMsg, strOk, null);
                                }
                            }
                        }));
            } else {
                // 購入失敗
                String strErrorMsg = getString(R.string.text_purchase_google_error);
                String strOk = getString(R.string.text_ok);
                showErrorDialog(strErrorMsg, strOk, null);
            }
        }
    }


    @Click(R.id.button_purchase_test)
    public void onButtonTestClicked() {
        Log.d(TAG, "Start onButtonTestClicked");

        // If a trial number is already stored, the trial has started, so it goes straight to the
        // timeline and clears the task instead of opening the trial start screen.
        if (!TextUtils.isEmpty(preferences.test_tel_number().get())) {
            // TestStartActivityを起動しない
            TimeLineActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
        } else {
            TestStartActivity_.intent(getContext()).start();
        }
    }

    /**
     * 購入ボタンクリック
     */
    @Click(R.id.button_purchase_purchase)
    public void onButtonPurchaseClicked() {
        // Starts a purchase: purchaseUtil either returns a Play pending intent to launch, or
        // reports that the item is already owned.
        Log.d(TAG, "Start onButtonPurchaseClicked");
        viewSwitcher.showNext();
        String accessKey = preferences.accesskey().get();
        subscriptions.add(purchaseUtil.purchaseItem(mBillingService, accessKey).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PurchaseResult>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                        viewSwitcher.showPrevious();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: onButtonPurchaseClicked", e);
                        viewSwitcher.showPrevious();
                        PurchaseResult result = null;
                        // When an RxJava operator fails while handling an item, it can attach that
                        // item to the exception as an OnNextValue cause; this recovers the
                        // PurchaseResult so that a specific error message can be shown instead of
                        // the generic one.
                        Throwable cause = e.getCause();
                        if (cause != null && cause instanceof OnErrorThrowable.OnNextValue) {
                            OnErrorThrowable.OnNextValue onNextValue = (OnErrorThrowable.OnNextValue) e.getCause();
                            if (onNextValue.getValue() instanceof PurchaseResult) {
                                result = (PurchaseResult) onNextValue.getValue();
                            }
                        }
                        showPurchaseError(result);
                    }

                    @Override
                    public void onNext(PurchaseResult result) {
                        Log.d(TAG, "Start onNext");
                        // OK means Play supplied a buy intent; a null intent does nothing, and no
                        // dialog is shown.
                        if (result.errorCode.equals(PurchaseErrorCode.OK)) {
                            PendingIntent pi = result.appPendingIntent;
                            if (pi != null) {
                                try {
                                    // The purchase UI is started through the host activity with an
                                    // empty fill-in intent and zero flag masks, and its result
                                    // comes back tagged with BUY_REQUEST_CODE.
                                    getActivity().startIntentSenderForResult(pi.getIntentSender(), BUY_REQUEST_CODE,
                                            new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                                } catch (IntentSender.SendIntentException e) {
                                    showPurchaseError(null);
                                }
                            }
                        } else if (result.errorCode.equals(PurchaseErrorCode.PURCHASED)) {
                            PlayStoreResponseBaseModel model = result.responseModel;
                            // 設定へ遷移
                            setPurchaseResponse(model);
                            showPurchaseCompleteDialog();
                        }
                    }
                }));
    }

    /**
     * Saves a successful server response as the new license state; a null model changes nothing.
     */
    private void setPurchaseResponse(PlayStoreResponseBaseModel model) {
        Log.d(TAG, "Start setPurchaseResponse");
        if (model != null) {
            // The access key is replaced only when the response carries a non-empty one, so an
            // empty key keeps the stored one.
            if (!TextUtils.isEmpty(model.accessKey)) {
                preferences.accesskey().put(model.accessKey);
            }

            // Phone number, master serial and license string are written together in one batched
            // apply.
            preferences.edit().tel_number().put(model.number).master_serial().put(model.masterSerial)
                    .license_str().put(model.licenseStr).apply();

            // プッシュトークンを削除
            preferences.last_push_token().remove();
            // 試用電話番号を削除
            preferences.test_tel_number().remove();

            // ライセンス状態と通知を削除
            preferences.licence_state().remove();
            // Clears the cached license state and expiry and removes any notifications about them,
            // so nothing shown relates to the old license.
            preferences.terminates_at().remove();
            NotificationUtil.clearAllNotification(getContext());
        }
    }

    /**
     * ログインボタンクリック
     */
    @Click(R.id.button_purchase_login)
    public void onButtonLoginClicked() {
        Log.d(TAG, "Start onButtonLoginClicked");
        // Opens login only while no login id is stored; with one present the click does nothing.
        String snid = preferences.snid().get();
        if (TextUtils.isEmpty(snid)) {
            LoginActivity_.intent(getContext()).startForResult(0);
        }
    }

    /**
     * 復元ボタンクリック
     */
    @Click(R.id.button_purchase_restoration)
    public void onButtonRestorationClicked() {
        Log.d(TAG, "Start onButtonRestorationClicked");

        viewSwitcher.showNext();

        // Restores an earlier purchase through the billing service; errors are routed to
        // showRestoreError, using the same OnNextValue recovery as the purchase flow.
        subscriptions.add(purchaseUtil.restoreItem(mBillingService).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RestoreResult>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                        viewSwitcher.showPrevious();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: onButtonRestorationClicked", e);
                        viewSwitcher.showPrevious();
                        RestoreResult result = null;
                        Throwable cause = e.getCause();
                        if (cause != null && cause instanceof OnErrorThrowable.OnNextValue) {
                            OnErrorThrowable.OnNextValue onNextValue = (OnErrorThrowable.OnNextValue) e.getCause();
                            if (onNextValue.getValue() instanceof RestoreResult) {
                                result = (RestoreResult) onNextValue.getValue();
                            }
                        }
                        showRestoreError(result);
                    }

                    @Override
                    public void onNext(RestoreResult result) {
                        Log.d(TAG, "Start onNext");
                        // Only OK is handled here; the success message reuses showErrorDialog, and
                        // its button leads to the next screen.
                        if (result.errorCode.equals(RestoreErrorCode.OK)) {
                            PlayStoreActivationResponseModel model = result.responseModel;
                            // 設定へ遷移
                            setPurchaseResponse(model);

                            String strSuccessMsg = getString(R.string.text_purchase_restore_completion);

                            String strOk = getString(R.string.text_ok);
                            showErrorDialog(strSuccessMsg, strOk, new AlertDialogButtonClickListener() {
                                @Override
                                public void onClickPositiveButton(AlertDialog dialog) {
                                    // After a restore, US users go to phone number registration
                                    // and everyone else goes to the agreement settings; both paths
                                    // finish this activity.
                                    if (destinationCountryUtil.isCountryUS()) {
                                        // 「電話番号の登録」を表示する
                                        startTelNumberRegist();
                                    } else {
                                        // 合意事項の設定へ
                                        SettingGuideActivity_.intent(PurchaseFragment.this.getActivity())
                                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                .start();
                                    }

                                    PurchaseFragment.this.getActivity().finish();
                                }
                            });
                        }
                    }
                }));
    }

    @Click(R.id.button_purchase_others)
    public void onButtonOthersClicked() {
        Log.d(TAG, "Start onButtonOthersClicked");

        // For example, with entryUrl E and Android ID A, the browser opens E/?machinetoken=A.
        String machinetoken = AndroidIdUtil.getAndroidId(getContext());
        String urlStr = String.format("%s/?machinetoken=%s", entryUrl, machinetoken);

        Uri uri = Uri.parse(urlStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
    }

    /**
     * Runs once the billing service connects, and replaces the purchase label with one that
     * includes the store price.
     */
    private void setPriceFromGetSkuDetails() {
        Log.d(TAG, "Start setPriceFromGetSkuDetails");
        viewSwitcher.showNext();

        subscriptions.add(purchaseUtil.getItemDetail(mBillingService).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AppBillingSkuDetailDataModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted: getSkuDetails");
                        viewSwitcher.showPrevious();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: getSkuDetails", e);
                        viewSwitcher.showPrevious();
                        // If the price lookup fails, the button keeps its price-less label and an
                        // error dialog explains why.
                        String strErrorMsg = getContext().getString(R.string.text_purchase_error_price);
                        String strOk = getContext().getString(R.string.text_ok);
                        showErrorDialog(strErrorMsg, strOk, null);
                    }

                    @Override
                    public void onNext(AppBillingSkuDetailDataModel model) {
                        Log.d(TAG, "onNext: getSkuDetails");
                        String strPurchaseText = getString(R.string.button_purchase_purchase);
                        // The base label matches the one initViews chose, so the text still fits
                        // reopen mode.
                        if (extraListener != null && extraListener.invisibleTestButton()) {
                            strPurchaseText = getString(R.string.button_purchase_purchase_reopen);
                        }
                        // The price is formatted into its own string resource and appended
                        // directly: base label B plus price part P gives the button text BP, with
                        // no separator added.
                        String price = getString(R.string.button_purchase_purchase_price, model.price);
                        strPurchaseText = String.format("%s%s", strPurchaseText, price);

                        // ボタンに表示する
                        purchaseButton.setText(strPurchaseText);
                    }
                }));
    }

    /**
     * エラーダイアログを表示する
     * 
     * @param message メッセージ
     * @param button ボタンタイトル
     * @param listener OKタップ時に処理を実行するリスナー
     */
    private void showErrorDialog(String message, String button, final AlertDialogButtonClickListener listener) {
        // Used for both errors and success messages; the listener decides whether tapping the
        // button moves to another screen.
        Log.d(TAG, "Start showErrorDialog");
        // Mail Forwardと同じスタイルのダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_MailForwardAlertDialog);
        builder.setMessage(message);
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "Start onClick positive button");
                // A null listener makes the button just dismiss the dialog.
                if (listener != null) {
                    listener.onClickPositiveButton((AlertDialog) dialog);
                }
            }
        });

        AlertDialog dialog = builder.create();
        // Back and outside taps are blocked, so the positive button is the only way out and any
        // listener attached to it always runs.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows purchase success, and on tapping OK routes to the next setup screen and finishes the
     * activity.
     */
    private void showPurchaseCompleteDialog() {
        Log.d(TAG, "Start showPurchaseCompleteDialog");

        String strSuccessMsg = getString(R.string.text_purchase_completion);

        String strOk = getString(R.string.text_ok);
        showErrorDialog(strSuccessMsg, strOk, new AlertDialogButtonClickListener() {
            @Override
            public void onClickPositiveButton(AlertDialog dialog) {
                // US plus reopen goes to the US agreement settings, US otherwise goes to phone
                // registration, and non-US goes to the agreement settings.
                if (destinationCountryUtil.isCountryUS()) {
                    if (extraListener != null && extraListener.invisibleTestButton()) {
                        // 合意事項の設定へ
                        SettingGuideUSActivity_.intent(PurchaseFragment.this.getActivity())
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    } else {
                        // 「電話番号の登録」に進む
                        startTelNumberRegist();
                    }
                } else {
                    // 合意事項の設定へ
                    SettingGuideActivity_.intent(PurchaseFragment.this.getActivity())
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                }

                PurchaseFragment.this.getActivity().finish();
            }
        });
    }


    /**
     * 購入エラーダイアログを表示する
     * 
     * @param result 購入処理の関する各種情報
     */
    private void showPurchaseError(PurchaseResult result) {
        Log.d(TAG, "Start showPurchaseError");
        String strOk = getString(R.string.text_ok);

        String strErrorMsg;

        if (result == null) {
            // result == nullの場合は課金完了失敗のエラーを表示する
            strErrorMsg = getString(R.string.text_purchase_completion_error);
        } else {
            switch (result.errorCode) {
                case GOOGLE_BILLING_ERROR:
                    strErrorMsg = getString(R.string.text_purchase_google_error);
                    break;
                case OFFLINE:
                    strErrorMsg = getString(R.string.text_network_error);
                    break;
                // UNKNOWN_ERROR carries the server's detail code, which is mapped to a message
                // with the completion error as fallback.
                case UNKNOWN_ERROR:
                    strErrorMsg = ApiObservableErrorUtil.getApiErrorMessage(getContext(), result.errorDetail,
                            R.string.text_purchase_completion_error);
                    break;
                default:
                    strErrorMsg = getString(R.string.text_purchase_completion_error);
                    break;
            }
        }
        showErrorDialog(strErrorMsg, strOk, null);
    }

    /**
     * Restore counterpart of showPurchaseError; a null result or any unlisted code shows the
     * restore error.
     */
    private void showRestoreError(RestoreResult result) {
        Log.d(TAG, "Start showRestoreError");
        String strOk = getString(R.string.text_ok);

        String strErrorMsg;
        if (result == null) {
            // result == nullの場合は復元処理失敗のエラーを表示する
            strErrorMsg = getString(R.string.text_purchase_restore_error, "");
        } else {
            switch (result.errorCode) {
                // For US users, finding no purchase is not shown as an error: it opens the
                // identification screen and returns before any dialog appears.
                case NO_PURCHASED:
                    if (destinationCountryUtil.isCountryUS()) {
                        // 識別コード入力画面の遷移
                        IdentificationActivity_.intent(getContext()).start();
                        return;
                    }
                    strErrorMsg = getString(R.string.text_purchase_error_no_bought);
                    break;
                case OFFLINE:
                    strErrorMsg = getString(R.string.text_network_error);
                    break;
                case UNKNOWN_ERROR:
                    strErrorMsg = ApiObservableErrorUtil.getApiErrorMessage(getContext(), result.errorDetail,
                            R.string.text_purchase_restore_error);
                    break;
                default:
                    strErrorMsg = getString(R.string.text_purchase_restore_error, "");
                    break;
            }
        }

        showErrorDialog(strErrorMsg, strOk, null);
    }

    /**
     * Sets the tel_setting flag before starting registration, clears the task, and asks the screen
     * to offer a skip option.
     */
    private void startTelNumberRegist() {
        preferences.tel_setting().put(true);
        TelNumberRegistActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .showSkip(true).start();
    }
}
