/*
 * Shows the signed-in user's e-mail address on the user info screen. init, called from the base
 * class after the common fields are filled, runs updateSnid. updateSnid flips the ViewSwitcher to
 * its progress view and reads the stored snid and the decrypted password. It then calls the
 * login-check API in the background. A result of 1 is turned into an error. On success the
 * returned e-mail is shown and cached in preferences. On failure the cached mail address is shown
 * instead. The request is cancelled in onDestroyView.
 */
package com.aldatix.smartvm.license.fragment;

import android.util.Log;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.rest.LoginCheckApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.LoginCheckResponseModel;
import com.aldatix.smartvm.license.util.PasswordSecureUtil;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.RestAdapter;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EFragment(R.layout.fragment_user_info)
public class UserInfoFragment extends UserInfoBaseFragment {
    /* ------------------------------------------------------------------------
     * Constant
     * ------------------------------------------------------------------------*/
    // Log tag for debugging
    private static final String TAG = UserInfoFragment.class.getName();

    /* ------------------------------------------------------------------------
     * Field
     * ------------------------------------------------------------------------*/

    // Utility adapter
    @Bean
    AdapterUtil adapterUtil;

    // Convert util
    @Bean
    PasswordSecureUtil passwordSecureUtil;

    // Bind TextView of SNID
    @ViewById(R.id.textView_snid)
    TextView textViewSnid;

    // Bind ViewSwitcher
    @ViewById(R.id.viewSwitcher_user_info)
    ViewSwitcher viewSwitcher;

    // Suscriptions the store subscriber instance
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /* ------------------------------------------------------------------------
     * Access
     * ------------------------------------------------------------------------*/
    /**
     * Update view component
     */
    @Override
    protected void init() {
        // Runs at the end of the base initView, after the version, OS, model and carrier views
        // have been filled.
        Log.d(TAG, "Start init");

        this.updateSnid();
    }

    /**
     * onDestroyView
     */
    @Override
    public void onDestroyView() {

        // Unsubscribe subscriber
        subscriptions.unsubscribe();

        // Unsubscribing before super ensures no callback touches viewSwitcher or textViewSnid once
        // the views are released. Because the composite stays unsubscribed, a request started
        // after this is cancelled at once.
        super.onDestroyView();
    }

    /* ------------------------------------------------------------------------
     * Private Access
     * ------------------------------------------------------------------------*/
    private void updateSnid() {
        Log.d(TAG, "Start updateSnid");

        // Start ProgressBar
        this.viewSwitcher.showNext();

        String snId = this.preferences.snid().get();
        // The password is kept encrypted in preferences and decrypted only to build this request.
        String password = this.passwordSecureUtil.decryptString(this.preferences.password().get());

        String logPrefix = "===API login_chk ===";

        // This uses a different adapter from the one used for serial activation,
        // createEcApiAdapter, and the log prefix tags the request and response in the log.
        RestAdapter restAdapter = this.adapterUtil.createEcApiAdapter(logPrefix);

        subscriptions.add(restAdapter.create(LoginCheckApi.class)
                .loginCheckById(snId, password, "01")
                .flatMap(new Func1<LoginCheckResponseModel, Observable<LoginCheckResponseModel>>() {
                    // flatMap lets a response that arrived without error still fail the stream, so
                    // a rejected login takes the same path as a transport error.
                    @Override
                    public Observable<LoginCheckResponseModel> call(LoginCheckResponseModel loginCheckResponseModel) {
                        // A result of 1 is treated as a failed login. addValueAsLastCause attaches
                        // the response model to the exception as its final cause, so onError can
                        // reach it through the cause chain.
                        if (loginCheckResponseModel.getResult() == 1) {
                            return Observable.error(OnErrorThrowable.addValueAsLastCause(new Exception("Login failed"), loginCheckResponseModel));
                        }

                        return Observable.just(loginCheckResponseModel);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginCheckResponseModel>() {
                    /**
                     * Completed API Call
                     */
                    @Override
                    public void onCompleted() {
                        // onCompleted and onError are mutually exclusive, so showPrevious runs
                        // exactly once and undoes the showNext from before the request.
                        Log.d(TAG, "Start onCompleted");

                        // Stop ProgressBar
                        viewSwitcher.showPrevious();
                    }

                    /**
                     * Error API Cal
                     *
                     * @param e Throwable
                     */
                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: login check", e);

                        // Stop ProgressBar
                        viewSwitcher.showPrevious();
                        // Falls back to the last e-mail saved by a successful check. If no check
                        // has ever succeeded, this shows whatever value the preference returns by
                        // default.
                        textViewSnid.setText(preferences.mailaddress().get());
                    }

                    /**
                     * Success API Call
                     *
                     * @param model LoginCheckResponseModel
                     */
                    @Override
                    public void onNext(LoginCheckResponseModel model) {
                        Log.d(TAG, "Start onNext");

                        // The cache is refreshed on every success, so the error path can show the
                        // most recent known address.
                        textViewSnid.setText(model.geteMail());
                        preferences.mailaddress().put(model.geteMail());
                    }
                })
        );
    }
}
