/*
 * Runs the email notification settings screen, which has a forwarding on/off switch and a list of
 * notification addresses. When the views are ready, it checks for a stored device id. If there is
 * none, it shows an error dialog that leads to the user info screen. Otherwise it loads the
 * settings from the get API on a background thread, stores the enabled flag in preferences and
 * fills the list adapter. Each change (toggle, add or edit through the input dialog, delete) locks
 * the views. It then sends the whole resulting address list as JSON, with the switch value, to the
 * set API. On success it unlocks the views with the list the server returned. On failure it shows
 * a dialog or a snackbar, and each dialog's tag is routed back through onOkClicked and
 * onCancelClicked.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.UserInfoActivity_;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.NotifyMailsGetApi;
import com.aldatix.smartvm.license.rest.NotifyMailsSetApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.NotifyMailsGetResponseModel;
import com.aldatix.smartvm.license.rest.response.NotifyMailsSetResponseModel;
import com.aldatix.smartvm.license.timeline.DividerItemDecoration;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;
import com.aldatix.smartvm.license.view.MailSettingsAdapter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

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
 * メール通知設定画面 Fragment.
 *
 */
@EFragment(R.layout.fragment_mail_settings)
public class MailSettingsFragment extends RoboFragment implements ErrorDialogFragment.OnClickListener, MailSettingsAdapter.OnRecyclerListener {
    private static final String TAG = MailSettingsFragment.class.getName();

    /**
     * These kind strings travel through the set flow to choose the error text, the dialog tag and
     * the snackbar-or-dialog decision; they are also given to ErrorDialogFragment through kind().
     */
    private static final String SET_KIND_ENABLE = "enable"; // メール通知設定のON/OFFを更新
    private static final String SET_KIND_UPDATE = "update"; // 追加/編集
    private static final String SET_KIND_DELETE = "delete"; // 削除

    @Bean GoogleAnalyticsUtil gaUtil;
    @Bean AdapterUtil adapterUtil;

    @ViewById(R.id.switch_forward_enable)
    SwitchCompat forwardEnable;
    @ViewById(R.id.recyclerView_notify_mail)
    RecyclerView notifyMailListView;

    @Pref
    AppPrefs_ preferences;

    /**
     * Every API call is added here so onDestroyView can unsubscribe all of them in one call,
     * stopping callbacks that would update destroyed views.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();  // API購読の管理用
    /**
     * Set false by disableAllView and true only by setParam; onRecyclerClicked is the reader, so
     * list taps are ignored while a request is pending.
     */
    private boolean viewEnable = false; // View操作可/不可の制御

    // ライフサイクル
    @Override public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreate");
        super.onCreate(savedInstanceState);
    }

    // AndroidAnnotations
    @AfterViews public void initView() {
        Log.d(TAG, "Start initView");

        // With no device id the adapter is never attached. The dialog tag "noregisted" makes
        // onOkClicked open UserInfoActivity and finish this one.
        if (TextUtils.isEmpty(preferences.snid().get())) {  // 端末未登録時
            ErrorDialogFragment dialog = ErrorDialogFragment_.builder().build();
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "noregisted");
        } else {
            // RecyclerViewのAdapterその他を設定(データはAPIから取得)
            MailSettingsAdapter adapter = new MailSettingsAdapter(getContext(), new ArrayList<>(), this);

            notifyMailListView.setLayoutManager(new LinearLayoutManager(getContext()));
            notifyMailListView.setHasFixedSize(true);
            notifyMailListView.addItemDecoration(new DividerItemDecoration(getContext()));
            notifyMailListView.setAdapter(adapter);

            // メール通知設定取得API呼び出し
            getNotifyMailByApi();
        }
    }

    // パラメータ設定
    private void setParam(List<String> notifyValue) {
        Log.d(TAG, "Start setParamByPrefs");

        // The switch always shows the preference value, not the server response passed in. On
        // failure paths the preference still holds the last confirmed value, so the switch snaps
        // back to it.
        boolean switchValue = preferences.enable_forward().get();
        // メール通知ON/OFF
        forwardEnable.setChecked(switchValue);
        forwardEnable.setEnabled(true);

        // Null means keep the current list, as the error paths do; a non-null list replaces the
        // adapter data.
        if (notifyValue != null) {
            // メール通知先(List<String>)
            MailSettingsAdapter adapter = (MailSettingsAdapter)notifyMailListView.getAdapter();
            adapter.setData(notifyValue);
        }
        notifyMailListView.setEnabled(true);

        viewEnable = true;  // View操作可に変更
    }

    // メール通知ON/OFF切り替え
    @Click(R.id.switch_forward_enable)
    public void forwardEnableChanged() {
        Log.d(TAG, "Start forwardEnableChanged");

        // The analytics event is sent before the request, whatever its outcome.
        sendButtonEvenForGa(getString(R.string.text_ga_button_toggle));

        // パラメータを取得
        MailSettingsAdapter adapter = (MailSettingsAdapter)notifyMailListView.getAdapter();
        // The address list is sent unchanged; only the enabled flag differs, because the click has
        // already flipped the switch's checked state.
        List<String> mails = adapter.getData();

        // メール通知設定更新API呼び出し
        setNotifyMailByApi(SET_KIND_ENABLE, mails, forwardEnable.isChecked());
    }

    // View操作不可に変更
    private void disableAllView() {
        Log.d(TAG, "Start disableAllView");
        forwardEnable.setEnabled(false);
        notifyMailListView.setEnabled(false);
        viewEnable = false;
    }

    // メール通知設定取得API
    private void getNotifyMailByApi() {
        Log.d(TAG, "Start getNotifyMailByApi");
        // Views are locked first so no second toggle or list tap can start while this request
        // runs.
        disableAllView();

        RestAdapter restAdapter = adapterUtil.createApiAdapter(true, "===API notifymailsget===");

        subscriptions.add(restAdapter.create(NotifyMailsGetApi.class).getNotifyMails()
                // resultCode が OK 以外の場合はエラーとする
                .map(new Func1<NotifyMailsGetResponseModel, NotifyMailsGetResponseModel>() {
                    @Override public NotifyMailsGetResponseModel call(NotifyMailsGetResponseModel responseModel) {
                        // This check is case-sensitive, unlike the set flow's equalsIgnoreCase. An
                        // exception thrown inside map reaches onError below.
                        if (!responseModel.resultCode.equals("OK")) {
                            // The non-OK result code is attached as the last cause. The error then
                            // ends in showGetApiError, the same as a network failure.
                            throw OnErrorThrowable.from(OnErrorThrowable.addValueAsLastCause(new ConnectException("notifymailsget API result code is not OK"), responseModel.resultCode));
                        }
                        return responseModel;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NotifyMailsGetResponseModel>() {
                    @Override public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                    }

                    @Override public void onError(Throwable e) {
                        Log.e(TAG, "onError: notifymailsget API", e);
                        showGetApiError();
                    }

                    @Override public void onNext(NotifyMailsGetResponseModel responseModel) {
                        Log.d(TAG, "Start onNext");

                        // メール通知設定をPrefsに保持
                        preferences.enable_forward().put(responseModel.enabled);

                        // パラメータの設定
                        setParam(responseModel.mails);
                    }
                }));
    }

    // メール通知設定更新API
    private void setNotifyMailByApi(final String kind, final List<String> mails, final boolean switchValue) {
        Log.d(TAG, "Start setNotifyMail");
        disableAllView();

        // リクエストボディにメールリストを埋め込んだJSON文字列を作成
        String body = createRequestForSetApi(mails);

        subscriptions.add(doMailsSetProc(kind, body, switchValue)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<String>>() {
                            @Override public void onCompleted() {
                                Log.d(TAG, "Start onCompleted");
                            }

                            @Override public void onError(Throwable e) {
                                Log.e(TAG, "onError: notifymailsset API", e);
                                // This first restores the switch to the stored preference value
                                // and unlocks the views. The dialog path below then locks them
                                // again until the dialog is answered.
                                setParam(null);
                                final String msg = e.getMessage();
                                // Toggle failures always use the dialog. Add, edit or delete
                                // failures use the dialog only when the message equals the network
                                // error text; any other message, such as the format error, is
                                // shown as a snackbar.
                                if (kind.equals(SET_KIND_ENABLE)) {
                                    showSetApiError(kind);
                                } else if (msg.equals(getString(R.string.text_network_error))) {
                                    showSetApiError(kind);
                                }else { // 追加/編集/削除
                                    SnackbarUtil.showSnackbar(getView(), msg);
                                }
                            }

                            @Override public void onNext(List<String> result) {
                                Log.d(TAG, "Start onNext");
                                // スイッチの設定をPrefsに保持
                                preferences.enable_forward().put(switchValue);

                                // パラメータの設定
                                setParam(result);
                            }
                        })
        );
    }

    // メール通知設定更新API呼び出しと結果処理
    private Observable<List<String>> doMailsSetProc(final String kind, final String body, final boolean switchValue) {
        Log.d(TAG, "Start doMailsSetProc");
        RestAdapter restAdapter = adapterUtil.createApiAdapter(true, "===API notifymailsset===");

        // Errors are mapped in two stages. Transport failures are replaced in onErrorResumeNext,
        // and non-OK result codes in flatMap. Both produce a ConnectException whose message is the
        // user-facing text that onError reads.
        return restAdapter.create(NotifyMailsSetApi.class).setNotifyMails(body, switchValue)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends NotifyMailsSetResponseModel>>() {
                    @Override public Observable<? extends NotifyMailsSetResponseModel> call(Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: notifymailsset API");

                        // For SET_KIND_ENABLE the message stays empty; onError sends that kind to
                        // the dialog without reading the message.
                        String msg = "";
                        if (kind.equals(SET_KIND_UPDATE)) {
                            msg = ApiObservableErrorUtil.getRetrofitErrorMessage(getContext(), throwable, R.string.text_mail_setting_fail_add);
                        } else if (kind.equals(SET_KIND_DELETE)) {
                            msg = ApiObservableErrorUtil.getRetrofitErrorMessage(getContext(), throwable, R.string.text_mail_setting_fail_delete);
                        }
                        return Observable.error(
                                OnErrorThrowable.addValueAsLastCause(new ConnectException(msg), null)
                        );
                    }
                })
                .flatMap(new Func1<NotifyMailsSetResponseModel, Observable<List<String>>>() {
                    @Override public Observable<List<String>> call(NotifyMailsSetResponseModel responseModel) {
                        Log.d(TAG, "Start call: notifymailsset API result");
                        Observable<List<String>> result;

                        // リクエスト成功
                        if (responseModel.resultCode.equalsIgnoreCase("OK")){
                            Log.d(TAG, "success setting");
                            result = Observable.just(responseModel.mails);
                        } else { // エラー時
                            Log.d(TAG, String.format("error setting: %s", responseModel.resultCode));
                            // For a toggle, every non-OK code becomes the network error text,
                            // which onError routes to the dialog.
                            if (kind.equals(SET_KIND_ENABLE)) {
                                result = Observable.error(
                                        OnErrorThrowable.addValueAsLastCause(new ConnectException(getString(R.string.text_network_error)), null)
                                );
                            } else if(kind.equals(SET_KIND_UPDATE) && responseModel.resultCode.equalsIgnoreCase("WARN_INPUT_PARAM")){
                                result = Observable.error(
                                        OnErrorThrowable.addValueAsLastCause(new ConnectException(getString(R.string.text_mail_setting_format_error)), null)
                                );
                            }else if (kind.equals(SET_KIND_UPDATE)) {
                                String msg = ApiObservableErrorUtil.getApiErrorMessage(getContext(), responseModel.resultCode, R.string.text_mail_setting_fail_add);
                                result = Observable.error(
                                        OnErrorThrowable.addValueAsLastCause(new ConnectException(msg), null)
                                );
                            } else {
                                final String msg = ApiObservableErrorUtil.getApiErrorMessage(getContext(), responseModel.resultCode, R.string.text_mail_setting_fail_delete);
                                result = Observable.error(
                                        OnErrorThrowable.addValueAsLastCause(new ConnectException(msg), null)
                                );
                            }
                        }

                        return result;
                    }
                });
    }

    // メール通知設定取得API失敗時の処理
    private void showGetApiError() {
        Log.d(TAG, "Start showApiError");
        // After a load failure, forwarding is stored as off, so setParam shows the switch off.
        // disableAllView then keeps everything locked until the dialog is answered.
        preferences.enable_forward().put(false);
        setParam(null);

        disableAllView();

        ErrorDialogFragment dialog = ErrorDialogFragment_.builder().build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "nonetworkget");
    }

    // メール通知設定更新API失敗時の処理
    private void showSetApiError(String type) {
        Log.d(TAG, "Start showSetApiError");

        setParam(null);
        disableAllView();

        // The kind is given to the dialog builder; the "setenabled" retry in onOkClicked uses the
        // kind argument it receives.
        ErrorDialogFragment dialog = ErrorDialogFragment_.builder().kind(type).build();
        dialog.setTargetFragment(this, 0);

        // The tag chosen here decides what onOkClicked and onCancelClicked do: a toggle failure
        // offers a retry of the toggle, and other failures just restore the views.
        if (type.equals(SET_KIND_ENABLE)){
            dialog.show(getFragmentManager(), "setenabled");
        } else { // 追加/編集/削除
            dialog.show(getFragmentManager(), "nonetworkset");
        }
    }

    // 画面破棄時
    @Override public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        // Cancels any pending get or set request before the views go away.
        subscriptions.unsubscribe();
        super.onDestroyView();
    }

    // エラーダイアログ OKボタン押下
    @Override public void onOkClicked(String kind, String tag) {
        Log.d(TAG, "Start onOkClicked");

        // Dispatches on the dialog tag. "noregisted" goes to registration, "nonetworkget" reloads,
        // "nonetworkset" unlocks the views with the current list, and "setenabled" retries the
        // toggle.
        if (tag.equals("noregisted")) {
            UserInfoActivity_.intent(getContext()).start();
            getActivity().finish();
        } else if (tag.equals("nonetworkget")) {
            getNotifyMailByApi(); // 再度API呼び出し
        } else if(tag.equals("nonetworkset")) { // 追加ボタン/編集/削除
            setParam(null); // 現状維持
        } else if(tag.equals("setenabled")) { // トグルボタンON/OFF時
            // パラメータを取得
            MailSettingsAdapter adapter = (MailSettingsAdapter)notifyMailListView.getAdapter();
            // Example: the preference is true and turning the switch off failed, so the switch
            // shows on again; OK resends false with the unchanged list.
            List<String> mails = adapter.getData();
            // メール通知設定更新API呼び出し(失敗時にスイッチは保存値へ戻されているため、その反対を再送)
            setNotifyMailByApi(kind, mails, !preferences.enable_forward().get());
        }
    }

    // エラーダイアログ Cancelボタン押下
    @Override public void onCancelClicked(String kind, String tag) {
        Log.d(TAG, "Start onCancelClicked");

        // These two tags close the screen; cancel on any other tag does nothing here.
        if (tag.equals("nonetworkget") || tag.equals("setenabled")) {
            // これ以上操作の余地はないため、メール設定画面を閉じる
            getActivity().finish();
        }
    }

    /**
     * Every button event is logged under the mail screen name.
     */
    private void sendButtonEvenForGa(String button) {
        gaUtil.sendButtonEvent(getString(R.string.text_ga_screen_mail), button);
    }

    // リスト押下時
    @Override
    public void onRecyclerClicked(final String mail, final int position) {
        Log.d(TAG, String.format("Start onRecyclerClicked: %s", mail));
        // Taps during a pending request are dropped, not queued.
        if(!viewEnable) {
            Log.d(TAG, "view enable false");
            return;
        }

        showMailInputDialog(mail, position);
    }

    // メールアドレス入力ダイアログ表示
    private void showMailInputDialog(String mail, int position) {
        Log.d(TAG, "Start showMailInputDialog");

        final EditText editView = createEditText(mail);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_MailForwardAlertDialog);

        builder.setTitle(R.string.preference_dialog_title_mail_forward);
        builder.setView(editView);
        builder.setNeutralButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.d(TAG, "Start onClick cancel");
            }
        });

        // 削除ボタン追加対応
        if (! mail.equals(getContext().getString(R.string.text_mail_setting_add) ))
        {
            builder.setNegativeButton(R.string.text_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    inputDialogDeleteClick(position);
                }
            });
        }

        builder.setPositiveButton(R.string.text_set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is read when the button is pressed, so it includes the user's edits.
                String changeValue = editView.getText().toString();
                inputDialogSetClick(changeValue, position);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);   // ダイアログ外をタッチしてもダイアログを閉じないように
        alertDialog.show();
    }

    // 送信用リクエストJSONを作成
    private String createRequestForSetApi(List<String> data) {
        // リクエストboduy作成
        JSONArray array = new JSONArray(data);
        // The list is wrapped under the key "mails" before it is turned into the JSON body string.
        HashMap<String, JSONArray> hashmap = new HashMap<>();
        hashmap.put("mails", array);
        JSONObject json = new JSONObject(hashmap);
        String body = json.toString();

        Log.d(TAG, String.format("createRequestForSetApi: %s", body));
        return body;
    }

    // EditText作成
    private EditText createEditText(String value) {
        Log.d(TAG, String.format("Start createEditText: %s", value));
        EditText editView = new EditText(getContext());

        editView.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

        // The add row gets an empty field with a hint and logs an add event; an existing address
        // is pre-filled for editing.
        if(value.equals(getContext().getString(R.string.text_mail_setting_add))) {
            sendButtonEvenForGa(getString(R.string.text_ga_button_add));
            editView.setHint(getContext().getString(R.string.preference_summary_mail_forward));
        } else {
            // カーソルを末尾に
            editView.setText(value);
            editView.setSelection(value.length());
        }

        return editView;
    }

    // メールアドレス入力ダイアログ 削除ボタン押下時
    private void inputDialogDeleteClick(int position){
        Log.d(TAG, "Start inputDialogDeleteClick");
        sendButtonEvenForGa(getString(R.string.text_ga_button_delete));
        // パラメータを取得
        MailSettingsAdapter adapter = (MailSettingsAdapter)notifyMailListView.getAdapter();
        // The adapter builds the full list to send for deleting the entry at this position; the
        // server's reply then replaces the displayed list.
        List<String> mails = adapter.getDeleteData(position);
        // The current stored flag is resent, so deleting an address leaves forwarding on or off as
        // it was.
        Boolean enable_forward = preferences.enable_forward().get();
        setNotifyMailByApi(SET_KIND_DELETE, mails, enable_forward);
    }

    // メールアドレス入力ダイアログ 追加/編集/決定時
    private void inputDialogSetClick(String changeValue, int position){
        Log.d(TAG, "Start inputDialogSetClick");
        sendButtonEvenForGa(getString(R.string.text_ga_button_set));
        // 文字列の前後の空白を除去
        changeValue = StringUtils.trim(changeValue);

        // 空文字
        if(StringUtils.isEmpty(changeValue)) {
            SnackbarUtil.showSnackbar(getView(), R.string.text_mail_setting_empty);
        // 不正な文字列
        } else if(!IsMailRegexes(changeValue)) {
            SnackbarUtil.showSnackbar(getView(), R.string.text_mail_setting_format_error);
        // 追加/編集
        } else {
            // パラメータを取得
            MailSettingsAdapter adapter = (MailSettingsAdapter)notifyMailListView.getAdapter();
            // The returned list is the complete list to send, with the entry at position replaced
            // or appended; null stops here without a request.
            List<String> mails = adapter.getUpdateData(position, changeValue);
            if (mails == null ) {
                // 既に存在するメールアドレス
                SnackbarUtil.showSnackbar(getView(), R.string.text_mail_setting_exist);
                return;
            }

            // As with delete, the stored enabled flag is resent unchanged.
            Boolean enable_forward = preferences.enable_forward().get();
            // メール通知設定更新API呼び出し
            setNotifyMailByApi(SET_KIND_UPDATE, mails, enable_forward);
        }
    }

    // メールアドレスの形式確認
    private boolean IsMailRegexes(String newMail){
        // matches() requires the whole string to fit the pattern. The local part takes word
        // characters and . _ % + | -, then comes @. The domain takes word characters, dots and
        // hyphens, and must end with a dot and 2 to 6 ASCII letters, so a one-letter final label
        // fails and a four-letter one passes.
        final String MAIL_REGEX_PATTERN = "[\\w._%+|-]+@[\\w0-9.-]+\\.[A-Za-z]{2,6}";
        return newMail.matches(MAIL_REGEX_PATTERN);
    }
}
