/*
 * Activates a license from a VIEW intent that carries a serial. initView reads the hosting
 * activity's launch intent and normalises the "serial" query parameter with checkSerialFormat. It
 * then sends the serial, the Android ID and the secret key to the serial activation API. When the
 * result is "OK", the returned credentials are saved to preferences, the older entries and all
 * notifications are cleared, and SettingGuideActivity_ starts in a fresh task. Any other result
 * goes to showErrorDialog, whose OK button opens PurchaseActivity_. The pending request is held in
 * a CompositeSubscription and cancelled in onDestroyView.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.PurchaseActivity_;
import com.aldatix.smartvm.license.activity.SettingGuideActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.SerialActivationApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.SerialActivationResponseMode;
import com.aldatix.smartvm.license.util.AndroidIdUtil;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.NotificationUtil;
import com.aldatix.smartvm.license.util.SecretKeyUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RestAdapter;

import roboguice.fragment.RoboFragment;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EFragment(R.layout.fragment_url_scheme_launch)
public class UrlSchemeLaunchFragment extends RoboFragment {
    /* ------------------------------------------------------------------------
     * Constant
     * ------------------------------------------------------------------------*/
    // Log tag for debugging
    private static final String TAG = UrlSchemeLaunchFragment.class.getName();

    /* ------------------------------------------------------------------------
     * Field
     * ------------------------------------------------------------------------*/
    // Utility of making REST API adapter
    @Bean
    AdapterUtil adapterUtil;

    // Shared preferences
    @Pref
    AppPrefs_ preferences;

    // Utility of extract secret key
    @Bean
    SecretKeyUtil secretKeyUtil;

    // Suscriptions the store subscriber instance
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /* ------------------------------------------------------------------------
     * Access
     * ------------------------------------------------------------------------*/
    /**
     * Init View.
     */
    @AfterViews
    public void initView() {
        // Runs once the views are bound, and it re-reads the same activity intent each time it
        // runs, so each run with a valid serial sends a new activation request.
        Log.d(TAG, "Start initView");

        Intent intent = getActivity().getIntent();

        String action = intent.getAction();

        // For any other action, including a null one, the method does nothing: no request is sent
        // and no dialog is shown.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            // checkSerialFormat returns an empty string when the parameter is missing or does not
            // have exactly 21 characters once hyphens are removed, and that empty value leads to
            // the error dialog.
            String serial = this.checkSerialFormat(uri);

            if (TextUtils.isEmpty(serial)) {
                String errorMessage = getString(R.string.text_url_scheme_launch_error_start);

                this.showErrorDialog(errorMessage);
            } else {
                // These values are sent together with the serial and the platform literal
                // "android" as the activation parameters.
                String androidId = AndroidIdUtil.getAndroidId(this.getContext());
                String secretKey = this.secretKeyUtil.getSecretKey();

                String logPrefix = "===API serial activation===";

                RestAdapter restAdapter = this.adapterUtil.createApiAdapter(false, logPrefix);

                // The subscription goes into the composite so onDestroyView can cancel it. The
                // call runs on a new thread, and the callbacks are delivered on the main thread
                // because they show dialogs and start activities.
                subscriptions.add(
                        restAdapter.create(SerialActivationApi.class)
                                .activation(
                                        serial,
                                        androidId,
                                        secretKey,
                                        "android")
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SerialActivationResponseMode>() {
                                    /**
                                     * Completed API Call
                                     */
                                    @Override
                                    public void onCompleted() {
                                        Log.d(TAG, "onCompleted");
                                    }

                                    /**
                                     * Error API Cal
                                     *
                                     * @param e Throwable
                                     */
                                    @Override
                                    public void onError(Throwable e) {
                                        // Failures at the call level, such as network or HTTP
                                        // errors, end up here. The error utility builds the
                                        // message and falls back to the start-error string.
                                        Log.e(TAG, "onError", e);

                                        String msg = ApiObservableErrorUtil.getRetrofitErrorMessage(
                                                getActivity(),
                                                e,
                                                R.string.text_url_scheme_launch_error_start);

                                        showErrorDialog(msg);
                                    }

                                    /**
                                     * Success API Call
                                     *
                                     * @param model SerialActivationResponseMode
                                     */
                                    @Override
                                    public void onNext(SerialActivationResponseMode model) {
                                        Log.d(TAG, "onNext");

                                        // The result code is compared without regard to case. On
                                        // success, the normalised hyphenated serial is saved as
                                        // ex_serial next to the values returned by the server.
                                        if (model.resultCode.equalsIgnoreCase("OK")) {
                                            preferences
                                                    .edit()
                                                    .accesskey()
                                                    .put(model.accessKey)
                                                    .tel_number()
                                                    .put(model.number)
                                                    .master_serial()
                                                    .put(model.masterSerial)
                                                    .license_str()
                                                    .put(model.licenseStr)
                                                    .ex_serial()
                                                    .put(serial)
                                                    .apply();

                                            // The batch above has already been applied, so each of
                                            // these removals is a separate write. The
                                            // last_push_token, test_tel_number, licence_state and
                                            // terminates_at entries are dropped so the newly saved
                                            // values are not mixed with them.
                                            preferences.last_push_token().remove();

                                            preferences.test_tel_number().remove();

                                            preferences.licence_state().remove();
                                            preferences.terminates_at().remove();

                                            NotificationUtil.clearAllNotification(getContext());

                                            // NEW_TASK together with CLEAR_TASK empties the
                                            // existing back stack, so pressing Back cannot return
                                            // to this activation screen.
                                            SettingGuideActivity_
                                                    .intent(getContext())
                                                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                    .start();
                                            getActivity().finish();
                                        } else if (model.resultCode.equalsIgnoreCase("INFO_SERIAL_IN_USE")) {
                                            String errorMessage = getString(R.string.text_url_scheme_in_use_error);

                                            showErrorDialog(errorMessage);
                                        } else {
                                            // Any other code is logged and turned into a message
                                            // by getApiErrorMessage, which uses the start-error
                                            // string as its default.
                                            Log.d(TAG, String.format("Serial activation result code is: %s", model.resultCode));

                                            // Get message for error result
                                            String errorMessage = ApiObservableErrorUtil.getApiErrorMessage(
                                                    getContext(),
                                                    model.resultCode,
                                                    R.string.text_url_scheme_launch_error_start);

                                            showErrorDialog(errorMessage);
                                        }
                                    }
                                })
                );
            }
        }
    }

    /**
     * onDestroyView
     */
    @Override
    public void onDestroyView() {

        // Unsubscribe subscriber
        subscriptions.unsubscribe();

        // Unsubscribing before super stops callbacks from reaching a view that is being destroyed.
        // An RxJava 1 CompositeSubscription stays unsubscribed after this, so any subscription
        // added to it later is cancelled straight away.
        super.onDestroyView();
    }

    /* ------------------------------------------------------------------------
     * Private Access
     * ------------------------------------------------------------------------*/
    private String checkSerialFormat(Uri uri) {
        // The empty default is the value that callers treat as an invalid serial.
        String partSerial = "";

        String serial = uri.getQueryParameter("serial");

        if (!TextUtils.isEmpty(serial)) {
            // Every hyphen is removed, so any grouping is accepted. For example,
            // "ABCDE-FGHIJ-KLMNO-PQRSTU" becomes the 21 characters "ABCDEFGHIJKLMNOPQRSTU".
            serial = serial.replace("-", "");

            // Only an exact length of 21 passes. The result has one hyphen after the fifth
            // character, so the example above becomes "ABCDE-FGHIJKLMNOPQRSTU", which is 22
            // characters.
            if (serial.length() == 21) {
                partSerial = serial.substring(0, 5) + "-" + serial.substring(5);
            }
        }

        return partSerial;
    }

    private void showErrorDialog(String errorMessage) {
        Log.d(TAG, "Start showErrorDialog");

        // Every failure path in this fragment, whether an invalid serial, a serial in use, an API
        // error code or a transport error, ends in this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_MailForwardAlertDialog);

        // Set message
        builder.setMessage(errorMessage);

        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            /**
             * onClick positive button
             *
             * @param dialog DialogInterface
             * @param which int
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog always leads to PurchaseActivity_ and closes the current
                // activity, so after an error the user does not stay on this screen.
                Log.d(TAG, "Start onClick positive button");

                PurchaseActivity_
                        .intent(getContext())
                        .start();

                getActivity().finish();
            }
        });

        AlertDialog dialog = builder.create();

        // A tap outside the dialog does not close it, which leaves the OK button as the way out
        // when the dialog is dismissed by touch.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
