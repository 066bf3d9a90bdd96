/*
 * Registers an existing user account from a mail address and password. validateParams rejects
 * empty fields or a password that fails the 6–16 length or format check, showing one snackbar and
 * returning false. doRegistProc calls the register-existing-user REST endpoint and emits the
 * returned snid string. A failed call becomes a ConnectException carrying an offline message, and
 * a non-OK result code becomes an Exception whose text getApiErrorMessage picks. The
 * forget-password link opens reminderUrl in whatever activity handles ACTION_VIEW.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.rest.RegisterExistingUserApi;
import com.aldatix.smartvm.license.rest.response.RegisterExistingUserResponseModel;
import com.aldatix.smartvm.license.util.PasswordCheckUtil;

import java.net.ConnectException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import retrofit.RestAdapter;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;

@EFragment(R.layout.fragment_exist_user_regist)
public class ExistUserRegistFragment extends UserRegistBaseFragment {

    private static final String TAG = ExistUserRegistFragment.class.getName();

    /**
     * Injected by the name "reminderUrl" and parsed only when the forget-password text is clicked.
     */
    @Inject
    @Named("reminderUrl")
    String reminderUrl;

    /**
     * Start class ExistUserRegistFragment.<br>
     * Method validateParams.
     * @param mail Mail address
     * @param password Password
     * @return true: normal input parameter
     */
    @Override
    protected boolean validateParams(String mail, String password) {
        Log.d(TAG, "Start validateParams");
        // Starts false, so every failure path returns false after showing exactly one snackbar.
        boolean result = false;
        if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(password)) {
            Log.d(TAG, "validateParams: parameter is empty");
            showSnackbar(R.string.text_user_regist_param_empty_error);

        } else {
            // The length check and the format check share one error message, so the user cannot
            // tell which one failed.
            if (PasswordCheckUtil.checkPasswordLength(password, 6, 16)
                    && PasswordCheckUtil.checkPasswordFormat(password)) {
                result = true;
            } else {
                Log.d(TAG, "validateParams: password size error");
                showSnackbar(R.string.text_user_regist_password_length_error);
            }
        }
        return result;
    }

    /**
     * Start class ExistUserRegistFragment.<br>
     * Method doRegistProc.
     * @param mail Mail address
     * @param password Password
     * @return Observable<String>
     */
    @Override
    protected Observable<String> doRegistProc(String mail, String password) {
        Log.d(TAG, "Start doRegistProc");
        // A fresh adapter is built on every registration attempt rather than being kept in a
        // field.
        RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API register existing user ===");

        // create rest api observable
        return adapter.create(RegisterExistingUserApi.class).registerExistingUser(mail, password)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends RegisterExistingUserResponseModel>>() {
                    @Override
                    public Observable<? extends RegisterExistingUserResponseModel> call(Throwable throwable) {
                        return Observable.error(OnErrorThrowable
                                .addValueAsLastCause(new ConnectException(getOfflineErrorMessage(throwable)), null));
                    }
                }).flatMap(new Func1<RegisterExistingUserResponseModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(RegisterExistingUserResponseModel registerExistingUserResponseModel) {
                        Log.d(TAG, "Start call api result");
                        Observable<String> result;
                        // Compared ignoring case, so "ok" also succeeds and emits snid. Any other
                        // code, for example "INFO_USER_LOCKED", becomes an error whose message
                        // getApiErrorMessage chooses.
                        if (registerExistingUserResponseModel.resultCode.equalsIgnoreCase("OK")) {
                            result = Observable.just(registerExistingUserResponseModel.snid);
                        } else {
                            String message = getApiErrorMessage(registerExistingUserResponseModel);
                            result = Observable.error(OnErrorThrowable
                                    .addValueAsLastCause(new Exception(message), null));
                        }
                        return result;
                    }
                });
    }

    /**
     * Start class ExistUserRegistFragment.<br>
     * Method getApiErrorMessage.
     * @param response Response for RegisterExistingUserResponseModel
     * @return Error message
     */
    private String getApiErrorMessage(RegisterExistingUserResponseModel response) {
        Log.d(TAG, "Start getApiErrorMessage");
        String message;
        // A String switch matches case-sensitively and exactly. An unlisted code such as "INFO_X"
        // falls to default, which formats the code into the unknown-error text.
        switch (response.resultCode) {
        case "INFO_USER_LOCKED":
            message = getString(R.string.text_user_regist_user_locked);
            break;
        case "INFO_INVALID_USER":
            message = getString(R.string.text_user_regist_invalid_user);
            break;
        case "INFO_ALREADY_IN_USE":
            message = getString(R.string.text_user_regist_already_in_use);
            break;
        case "INFO_OTHER_USER_IN_USE":
            message = getString(R.string.text_user_regist_other_user_in_use);
            break;
        default:
            message = getString(R.string.text_user_regist_exitst_unknown, response.resultCode);
            break;
        }
        return message;
    }

    /**
     * Start class ExistUserRegistFragment.<br>
     * Method onClickedForgetPassword.
     */
    @Click(R.id.textView_user_regist_forget_password)
    public void onClickedForgetPassword() {
        Log.d(TAG, "Start onClickedForgetPassword");
        // Uses the fragment's context to start the activity, so the link needs an attached
        // fragment.
        Uri url = Uri.parse(reminderUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        getContext().startActivity(intent);
    }

}
