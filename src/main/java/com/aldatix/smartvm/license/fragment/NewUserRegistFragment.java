/*
 * Implements the new-user registration hooks of UserRegistBaseFragment. validateParams checks that
 * mail and password are filled, that the mail matches its repeat field, and that the password
 * passes the length and format checks, showing a snackbar for the first failure. doRegistProc
 * calls the register-new-user REST API and maps an OK response to the SnID. A failed call becomes
 * a ConnectException with the offline message, and a non-OK code becomes an Exception whose text
 * getApiErrorMessage picks. The host activity, captured in onAttach, is given the credentials when
 * the server reports the user already exists.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.rest.RegisterNewUserApi;
import com.aldatix.smartvm.license.rest.response.RegisterNewUserResponseModel;
import com.aldatix.smartvm.license.util.PasswordCheckUtil;

import java.net.ConnectException;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.RestAdapter;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;

@EFragment(R.layout.fragment_new_user_regist)
public class NewUserRegistFragment extends UserRegistBaseFragment {

    private final static String TAG = NewUserRegistFragment.class.getName();

    /** activity 側の処理を呼び出すためのインターフェース */
    public interface OnChangedListener {
        /**
         * Called only for the INFO_USER_EXISTS result, with the mail and password that were sent.
         */
        void onChanged(final String mail, final String password);
    }

    @ViewById(R.id.editText_user_regist_mail_verif)
    EditText editTextMailVerif;

    /**
     * Stays null when the host context does not implement OnChangedListener.
     */
    private OnChangedListener mListener;

    @Override
    protected boolean validateParams(final String mail, final String password) {
        // Stays false unless every check passes; each failing branch shows exactly one snackbar.
        boolean result = false;

        Log.d(TAG, "Start validateParams");

        // パラメータのチェック
        if (!TextUtils.isEmpty(mail) && !TextUtils.isEmpty(password)) {

            // メールアドレスが一致している
            final String mailVerif = editTextMailVerif.getText().toString();
            if (!mail.contentEquals(mailVerif)) {
                Log.d(TAG, "validateParams: mail no equals");
                showSnackbar(R.string.text_user_regist_mail_equals_error);

            } else if (PasswordCheckUtil.checkPasswordLength(password, 6, 16)
                    && PasswordCheckUtil.checkPasswordFormat(password)) {
                // パスワードの仕様チェックを通る、以降のチェックOK
                result = true;

            } else {
                // Reached when either the 6–16 length check or the format check fails; both cases
                // share this one message.
                Log.d(TAG, "validateParams: password size error");
                showSnackbar(R.string.text_user_regist_password_length_error);
            }
        } else {
            Log.d(TAG, "validateParams: parameter is empty");
            showSnackbar(R.string.text_user_regist_param_empty_error);
        }

        return result;
    }

    @Override
    protected Observable<String> doRegistProc(final String mail, final String password) {
        Log.d(TAG, "Start doRegistProc");

        final RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API register new user ===");
        // onErrorResumeNext sits before flatMap, so it rewrites only errors from the HTTP call,
        // not the errors flatMap itself emits.
        return adapter
                .create(RegisterNewUserApi.class)
                .registerNewUser(mail, password)
                // エラーハンドリング
                .<RegisterNewUserResponseModel>onErrorResumeNext(new Func1<Throwable, Observable<? extends RegisterNewUserResponseModel>>() {
                    @Override
                    public Observable<? extends RegisterNewUserResponseModel> call(Throwable throwable) {
                        // Every error from the call, not only network ones, is turned into a
                        // ConnectException carrying the text from getOfflineErrorMessage.
                        Log.d(TAG, "Start call offline error");

                        // オフラインメッセージ生成と変換
                        return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(getOfflineErrorMessage(throwable)), null));
                    }
                })
                // レスポンスメッセージ文字列に変換
                .flatMap(new Func1<RegisterNewUserResponseModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(final RegisterNewUserResponseModel registerNewUserResponseModel) {
                        Log.d(TAG, "Start call api result");

                        Observable<String> observable;

                        // レスポンスメッセージからSVMのSnIDを取得する
                        if (registerNewUserResponseModel.resultCode.equalsIgnoreCase("OK")) {
                            observable = Observable.just(registerNewUserResponseModel.snid);
                        } else {
                            // APIエラーメッセージ生成
                            final String message = getApiErrorMessage(registerNewUserResponseModel);

                            // 既に存在するというコードの場合には画面にも反映する
                            if (registerNewUserResponseModel.resultCode.equalsIgnoreCase("INFO_USER_EXISTS")) {
                                // The listener is told before the error is emitted, so the
                                // activity can update the screen while the subscriber still
                                // receives the failure.
                                mListener.onChanged(mail, password);
                            }

                            observable = Observable.error(OnErrorThrowable.addValueAsLastCause(new Exception(message), null));
                        }

                        return observable;
                    }
                });
    }

    private String getApiErrorMessage(final RegisterNewUserResponseModel response) {

        String message;

        Log.d(TAG, "Start getApiErrorMessage");

        // Unlike the equalsIgnoreCase checks, this switch is case-sensitive: "info_user_exists"
        // still triggers the listener but falls to default, giving the unknown-code text with
        // "info_user_exists" inserted.
        switch (response.resultCode) {
            case "INFO_OTHER_USER_IN_USE":
                // 他のユーザIDを使用
                message = getString(R.string.text_user_regist_other_user_in_use);
                break;
            case "INFO_INVALID_PARAM":
                // 不正なパラメータ
                message = getString(R.string.text_user_regist_invalid_param);
                break;
            case "INFO_USER_EXISTS":
                // 既に存在する
                message = getString(R.string.text_user_regist_user_exists);
                break;
            default:
                // 上記以外
                message = getString(R.string.text_user_regist_new_unknown, response.resultCode);
        }

        return message;
    }

    @Override
    public void onAttach(final Context context) {
        Log.d(TAG, "Start onAttach");

        super.onAttach(context);
        // A host without the interface is only logged; no exception is thrown here.
        if ( !(context instanceof OnChangedListener) ) {
            Log.d(TAG, "UserRegistActivity not write OnChangedListener ");
        } else {
            mListener = (OnChangedListener)context;
        }
    }
}
