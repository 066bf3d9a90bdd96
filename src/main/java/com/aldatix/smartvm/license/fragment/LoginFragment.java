/*
 * Signs the user in with mail address and password, stores the returned account and license data
 * in shared preferences, and routes to the next screen depending on which activity started this
 * one. onClickLogin checks the input locally before loginApi issues the request. On success,
 * onNext writes the preferences and clears old per-device records and notifications. It then calls
 * startActivityByParent, which always finishes the hosting activity. Result codes other than OK go
 * to showApiError, and transport failures show a generic network snackbar. A reminder link opens
 * an injected URL, and requests are tracked in a CompositeSubscription released in onDestroyView.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.PermissionCheckActivity_;
import com.aldatix.smartvm.license.activity.PurchaseActivity_;
import com.aldatix.smartvm.license.activity.SettingGuideActivity_;
import com.aldatix.smartvm.license.activity.TutorialActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.LoginApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.LoginResponseModel;
import com.aldatix.smartvm.license.util.AndroidIdUtil;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.NotificationUtil;
import com.aldatix.smartvm.license.util.PasswordCheckUtil;
import com.aldatix.smartvm.license.util.PasswordSecureUtil;
import com.aldatix.smartvm.license.util.SecretKeyUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RestAdapter;

import roboguice.fragment.RoboFragment;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EFragment(R.layout.fragment_login)
public class LoginFragment extends RoboFragment {
    private static final String TAG = LoginFragment.class.getName();

    @ViewById(R.id.editText_login_mail)
    EditText mailEditText;
    @ViewById(R.id.editText_login_password)
    EditText passwordEditText;
    @ViewById(R.id.viewSwitcher_login)
    ViewSwitcher viewSwitcher;

    @Bean
    AdapterUtil adapterUtil;
    @Bean
    PasswordSecureUtil passwordSecureUtil;
    @Bean
    SecretKeyUtil secretKeyUtil;

    @Pref
    AppPrefs_ preferences;

    /**
     * Supplied by a Guice binding named "reminderUrl"; that binding must exist for injection to
     * succeed.
     */
    @Inject
    @Named("reminderUrl")
    String reminderUrl;

    private CompositeSubscription subscriptions = new CompositeSubscription();


    @Click(R.id.textView_login_reminder)
    public void onClickPassword() {
        Log.d(TAG,"Start onClickPassword");
        Uri url = Uri.parse(reminderUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        // ACTION_VIEW with the parsed URL lets the system choose an app to open the page.
        getContext().startActivity(intent);
    }

    @Click(R.id.button_login_execute)
    public void onClickLogin() {
        Log.d(TAG,"Start onClickLogin");
        String mail = mailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // 未入力があるかチェック
        if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(password)) {
            SnackbarUtil.showSnackbar(getView(), R.string.text_login_error_empty);
        } else {
            // The password must pass both the 6-to-16 length check and the format check; failing
            // either shows the same length error message.
            if (PasswordCheckUtil.checkPasswordLength(password, 6,
                    16) &&
                    PasswordCheckUtil.checkPasswordFormat(password)) {
                loginApi(mail, password);
            } else {
                Log.d(TAG, "validateParams: password size error");
                SnackbarUtil.showSnackbar(getView(), R.string.text_user_regist_password_length_error);
            }
        }

    }

    private void loginApi(final String mail, final String password) {
        Log.d(TAG,"Start loginApi");
        // Flips the switcher forward during the request; onCompleted and onError flip it back.
        viewSwitcher.showNext();

        // ログインAPI呼び出し
        final String androidId = AndroidIdUtil.getAndroidId(getContext());
        // Sends the device's Android ID, a secret key and the fixed platform string "android"
        // along with the credentials.
        final String secretKey = secretKeyUtil.getSecretKey();

        RestAdapter adapter = adapterUtil.createApiAdapter(false, "=== login ===");
        // The request runs on a new thread and its callbacks arrive on the main thread, because
        // they update views, preferences and navigation.
        subscriptions.add(adapter.create(LoginApi.class)
                .login(mail, password, androidId, secretKey, "android").subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResponseModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG,"Start onCompleted");
                        viewSwitcher.showPrevious();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG,"onError: login", e);
                        viewSwitcher.showPrevious();
                        // Every failure reaching onError is reported with the same network error
                        // text, whatever its cause.
                        SnackbarUtil.showSnackbar(getView(), R.string.text_network_error);
                    }

                    @Override
                    public void onNext(LoginResponseModel loginResponseModel) {
                        Log.d(TAG,"Start onNext");

                        // The comparison ignores case, so "ok" or "Ok" also counts as success.
                        if (loginResponseModel.resultCode.equalsIgnoreCase("OK")) {
                            // ログイン成功時はログイン情報を保存
                            preferences.edit()
                                // アクセスキー
                                .accesskey().put(loginResponseModel.accessKey)
                                // 認証済電話番号
                                .tel_number().put(loginResponseModel.number)
                                // マスタシリアル
                                .master_serial().put(loginResponseModel.masterSerial)
                                // ライセンス文字列
                                .license_str().put(loginResponseModel.licenseStr)
                                // SNID
                                .snid().put(loginResponseModel.snid)
                                // メールアドレス
                                .mailaddress().put(mail)
                                // パスワード
                                .password().put(passwordSecureUtil.encryptString(password))
                                .apply();
                            // ログイン前にアプリケーションが持っていたレコードを削除
                            preferences.last_push_token().remove();
                            preferences.test_tel_number().remove();
                            preferences.licence_state().remove();
                            preferences.terminates_at().remove();

                            // チュートリアル閲覧済フラグを立てる
                            preferences.view_tutorial().put(true);

                            // スマートVM内に表示されている通知を消去する
                            NotificationUtil.clearAllNotification(getContext());

                            // Runs after all preference writes; apply updates the in-memory
                            // preferences at once, so the next screen already sees the new login
                            // data.
                            startActivityByParent();
                        } else {
                            // API失敗時
                            showApiError(loginResponseModel);
                        }
                    }
                }));
    }

    private void startActivityByParent() {
        Log.d(TAG, "Start startActivity");
        // getCallingActivity is non-null only when this activity was started for a result, so a
        // plain start skips the routing and just finishes.
        ComponentName componentName = getActivity().getCallingActivity();
        if (componentName != null) {
            // From the tutorial, devices on Android 6.0 (API 23) or later go to the permission
            // check screen first, and older ones go straight to the setting guide. From the
            // purchase screen, the setting guide starts with NEW_TASK and CLEAR_TASK, which
            // replaces the existing task. Any other caller gets no new screen.
            if (componentName.getClassName().equals(TutorialActivity_.class.getName())) {
                //Marshmallow端末
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // パーミッション設定確認画面へ
                    PermissionCheckActivity_.intent(getContext()).start();
                }
                else {
                    //android 6未満
                    SettingGuideActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                }
            } else if (componentName.getClassName().equals(PurchaseActivity_.class.getName())) {
                // 設定ガイド画面へ
                SettingGuideActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
            }
        }

        // Finishes in every case, including unmatched callers, so the login screen does not stay
        // on the back stack.
        getActivity().finish();

    }

    /**
     * Three expected result codes map to dedicated messages.
     */
    private void showApiError(LoginResponseModel responseModel) {
        Log.d(TAG, "Start showApiError");
        switch (responseModel.resultCode) {
            // 想定時
            case "INFO_INVALID_USER":
                SnackbarUtil.showSnackbar(getView(), R.string.text_login_invalid_user_error);
                break;
            case "INFO_USER_LOCKED":
                SnackbarUtil.showSnackbar(getView(), R.string.text_login_user_locked_error);
                break;
            case "INFO_NOT_IN_USE":
                SnackbarUtil.showSnackbar(getView(), R.string.text_login_not_in_use_error);
                break;
            // 想定外
            default:
                // Passes any other code, along with a string resource, to ApiObservableErrorUtil,
                // then appends the fixed follow-up text after a newline, giving a two-line
                // message.
                String message = ApiObservableErrorUtil.getApiErrorMessage(getContext(), responseModel.resultCode,
                        R.string.text_login_unknown_before_error).concat("\n");
                message = message.concat(getString(R.string.text_login_unknown_after_error));
                SnackbarUtil.showSnackbar(getView(), message);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG,"Start onDestroyView");
        // Stops delivery of a pending login response once the view is gone, so the callbacks don't
        // touch destroyed views or a finished activity.
        subscriptions.unsubscribe();
        super.onDestroyView();

    }
}
