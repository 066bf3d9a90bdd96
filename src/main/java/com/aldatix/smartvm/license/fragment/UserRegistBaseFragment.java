/*
 * Base screen for user registration: it shows the stored serial, links the terms text to two
 * agreement pages, and toggles password masking. On the register button it runs the subclass's
 * validateParams and then subscribes to the subclass's doRegistProc. On success it saves the
 * returned identifier, the mail address and the encrypted password, and shows a completion dialog.
 * Analytics events are tagged with the tab currently shown in the host activity's ViewPager.
 * Pending requests are held in one CompositeSubscription, which onDestroyView unsubscribes.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.PasswordSecureUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;
import com.aldatix.smartvm.license.util.UrlParamUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import roboguice.fragment.RoboFragment;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 新規・既存ユーザー登録用の共通フラグメント
 */
@EFragment
public abstract class UserRegistBaseFragment extends RoboFragment {

    private static final String TAG = UserRegistBaseFragment.class.getName();

    @Bean
    UrlParamUtil urlParamUtil;

    @Bean
    AdapterUtil adapterUtil;

    /** シリアルが記載されているレイアウト */
    @ViewById(R.id.linear_serial)
    LinearLayout layoutSerial;

    /** シリアルを表示するエリア */
    @ViewById(R.id.textView_user_regist_serial)
    TextView textViewSerial;

    /** メールアドレスを入力するエリア */
    @ViewById(R.id.editText_user_regist_mail)
    EditText editTextMail;

    /** パスワードを入力するエリア */
    @ViewById(R.id.editText_user_regist_password)
    EditText editTextPassword;

    /** パスワードを暗号化するためのユーティリティ */
    @Bean
    PasswordSecureUtil passwordSecureUtil;

    /** 利用規約の文面を表すテキストの領域 */
    @ViewById(R.id.textView_user_regist_terms)
    TextView textViewTerms;

    /** 利用規約のURL */
    @Inject
    @Named("eulaUrl")
    String eulaUrl;

    /** マイページ用利用規約のURL */
    @Inject
    @Named("mypageEulaUrl")
    String mypageEulaUrl;

    /** サーバとの処理中にスピナーを出して処理中表示を行う領域のViewSwitcher */
    @ViewById(R.id.viewSwitcher_user_regist)
    ViewSwitcher viewSwitcher;

    /**
     * Read in initView for the serial; written in onNext with the server's identifier, the mail
     * address and the encrypted password.
     */
    @Pref
    AppPrefs_ preferences;

    /** 処理状態を管理するためのサブスクリプションを格納するサブスクリプション */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * 通信が失敗した時に送出された
     * エラーを判定してエラーメッセージを取得します。
     *
     * @param throwable Throwable
     * @return エラーメッセージ
     */
    protected String getOfflineErrorMessage(Throwable throwable) {
        // Subclasses get a displayable message for a failed request;
        // text_user_regist_unknown_network is the fallback the utility is given.
        return ApiObservableErrorUtil.getRetrofitErrorMessage(getActivity(), throwable, R.string.text_user_regist_unknown_network);
    }

    /**
     * メッセージのスナックバーを表示します
     *
     * @param message 表示するメッセージ
     */
    protected void showSnackbar(String message) {
        SnackbarUtil.showSnackbar(getView(), message);
    }

    /**
     * メッセージのスナックバーを表示します
     *
     * @param id リソースID
     */
    protected void showSnackbar(int id) {
        SnackbarUtil.showSnackbar(getView(), id);
    }

    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");
        // TextUtils.isEmpty is true for both null and "", so a missing preference hides the serial
        // row the same way an empty one does.
        String serial = preferences.ex_serial().get();
        if (TextUtils.isEmpty(serial)) {
            layoutSerial.setVisibility(View.GONE);
        } else {
            textViewSerial.setText(serial);
        }
        // Spans can only be set once the views are injected, which is why this runs from the
        // @AfterViews method.
        setEulaUrlLink();
    }

    /**
     * チェックボックスによるパスワードの表示・非表示を設定します。
     *
     * @param isChecked 選択されているかどうか
     */
    @CheckedChange(R.id.checkbox_show_password)
    public void onChangeCheckedShowPassword(boolean isChecked, CompoundButton buttonView) {
        Log.d(TAG, "Start onChangeCheckedShowPassword");
        // The analytics event is sent on every toggle, whether the password is being shown or
        // hidden.
        sendButtonEvenForGa(getString(R.string.text_ga_button_password_show));
        if (!isChecked) {
            // Unchecked masks the input; checked switches to the visible-password variation, and
            // the text class is kept in both cases.
            editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * 登録するボタンを押下した場合の処理です。
     * メールアドレスやパスワードのバリデーションを行ったのち、
     * ユーザー登録を行います。
     * ユーザー登録に成功した場合には完了をダイアログで知らせ、
     * ユーザー登録に失敗した場合にはその内容をスナックバーで表示します。
     */
    @Click(R.id.button_user_regist)
    public void onClickedUserRegist() {
        Log.d(TAG, "Start onClickUserRegist");
        final String mail = editTextMail.getText().toString();
        final String password = editTextPassword.getText().toString();
        // When validation fails, no loading view is shown and no request is made; any message is
        // left to the subclass's validateParams.
        if (!validateParams(mail, password)) {
            // パラメータエラー時は何もしない。
            Log.d(TAG, "onClickedUserRegist: parameter error");
            return;
        }

        // サーバのレスポンスを待っている間にローディングを見せる。
        viewSwitcher.showNext();

        // The registration work runs on a new thread, while all three callbacks run on the main
        // thread, so they can touch views and preferences directly.
        subscriptions.add(doRegistProc(mail, password).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                        // showPrevious undoes the showNext done before subscribing, so the spinner
                        // is removed on both completion and error.
                        viewSwitcher.showPrevious();
                        showUserRegistCompleteMessage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "End onError", e);
                        viewSwitcher.showPrevious();
                        // The throwable's message is shown unchanged, so subclasses decide the
                        // user-facing text through the error their Observable emits.
                        String errorMessage = e.getMessage();
                        showSnackbar(errorMessage);
                    }

                    @Override
                    public void onNext(String snid) {
                        // onNext may run once per emitted value, and each run overwrites the three
                        // stored values; the password is stored only in encrypted form.
                        preferences.snid().put(snid);
                        preferences.mailaddress().put(mail);
                        preferences.password().put(passwordSecureUtil.encryptString(password));
                    }
                }));
    }

    /**
     * フラグメント破棄処理
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        // Unsubscribing before super drops any pending callbacks, so they do not run after the
        // view is torn down.
        subscriptions.unsubscribe();
        super.onDestroyView();
    }

    /**
     * ユーザー登録完了時にメッセージを表示します。
     * ボタンを押すとタイムライン画面に遷移します。
     */
    private void showUserRegistCompleteMessage() {
        Log.d(TAG, "Start showUserRegistCompleteMessage");
        // This is the completion message shown from onCompleted; its only exit is the OK button,
        // because cancel is disabled below.
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_MailForwardAlertDialog);
        aBuilder.setTitle(R.string.text_user_regist_complete_title);
        aBuilder.setMessage(R.string.text_user_regist_complete_message);
        aBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flags clear the existing task, so the timeline becomes the new root, and
                // this activity is also finished explicitly.
                TimeLineActivity_
                        .intent(getContext())
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .start();
                getActivity().finish();
            }
        });
        aBuilder.setCancelable(false);
        AlertDialog alertDialog = aBuilder.create();
        alertDialog.show();
    }

    /**
     * 利用規約の文面の各規約部分にリンクを設定します
     */
    private void setEulaUrlLink() {
        final String text = getString(R.string.text_user_regist_terms);
        // The terms text is split on "・" into two link ranges; for a text like "AB・CD", the first
        // span covers [0,2) and the second covers [3,5), which skips the separator.
        final String[] textSplit = text.split("・");
        int start = 0;
        int end = textSplit[0].length();

        // The same string is fetched again here; the span offsets come from the split done on the
        // first copy.
        final SpannableString spannableStr = new SpannableString(
                getString(R.string.text_user_regist_terms));
        spannableStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                sendButtonEvenForGa(getString(R.string.text_ga_button_eula));
                // Each span first records its own analytics label, then opens its URL through
                // startWebBrowser.
                startWebBrowser(eulaUrl);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = end + 1;
        end = text.length();

        spannableStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                sendButtonEvenForGa(getString(R.string.text_ga_button_mypage_eula));
                startWebBrowser(mypageEulaUrl);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewTerms.setText(spannableStr);
        // Without LinkMovementMethod, the ClickableSpans would draw but would not receive taps.
        textViewTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * WEBブラウザを起動します。
     *
     * @param urlStr 起動するURLの文字列
     */
    private void startWebBrowser(String urlStr) {
        Log.d(TAG, String.format("Start startWebBrowser: %s", urlStr));
        // The URL is rewritten by urlParamUtil before it is parsed, and the result is opened with
        // an ACTION_VIEW intent.
        urlStr = urlParamUtil.getUrlWithSerialAndLicenseStr(urlStr);
        Uri url = Uri.parse(urlStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        getContext().startActivity(intent);
    }

    private void sendButtonEvenForGa(String label) {
        // This requires the host activity to contain viewPager_user_regist with an adapter, or the
        // cast and the calls below fail.
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager_user_regist);
        int itemPosition = viewPager.getCurrentItem();
        String screenName = getString(R.string.text_ga_screen_new_user_regist);
        String dislayedTabName = viewPager.getAdapter().getPageTitle(itemPosition).toString();
        // The screen name defaults to new-user registration and switches only when the current tab
        // title equals the existing-user tab label.
        if (dislayedTabName.equals(getString(R.string.text_exist_user_regist_tab))) {
            screenName = getString(R.string.text_ga_screen_exist_user_regist);
        }
        GoogleAnalyticsUtil gaUtil = new GoogleAnalyticsUtil(getContext());
        gaUtil.sendButtonEvent(screenName, label);
    }

    /**
     * バリデーション処理
     *
     * @param mail メールアドレス
     * @param password パスワード
     * @return バリデーション結果
     */
    protected abstract boolean validateParams(String mail, String password);

    /**
     * ユーザー登録処理を実施する。
     *
     * @param mail メールアドレス
     * @param password パスワード
     * @return リクエストのレスポンスを格納する。エラーの場合はエラーコードとエラー番号を取得できる。
     */
    protected abstract Observable<String> doRegistProc(String mail, String password);
}
