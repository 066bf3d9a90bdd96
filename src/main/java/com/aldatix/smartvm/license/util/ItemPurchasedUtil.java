/*
 * Decides the app's license status by combining a Play billing purchase check, a stored license
 * string and a server license lookup, and emits one ItemPurchasedResult per subscription.
 * checkItemPurchased asks AppBillingUtil whether the product in productId_start was bought,
 * treating billing errors as not bought. It returns early when no license string is stored;
 * otherwise it fetches license info through MessageUtil and passes it to checkLicenseExpired. That
 * method maps the response to an error code and caches or clears the license state and termination
 * time in AppPrefs_. Call close once checks are finished to unbind billing.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.response.LicenseInfoResponseModel;

import java.net.ConnectException;
import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

import roboguice.RoboGuice;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * ItemPurchasedUtil class
 */
@EBean
public class ItemPurchasedUtil {

    /**
     * A class for ItemPurchased Result.
     */
    public class ItemPurchasedResult {

        /**
         * errorCode
         */
        public ItemPurchasedErrorCode errorCode;

        /**
         * expDate
         */
        public Date expDate;

        /**
         * Constructor
         */
        public ItemPurchasedResult() {
            // A result that is created but not otherwise set reports NOT_BUY_ITEM with no expiry
            // date.
            this.errorCode = ItemPurchasedErrorCode.NOT_BUY_ITEM;
            this.expDate = null;
        }

    }

    /**
     * ItemPurchasedErrorCode
     */
    public enum ItemPurchasedErrorCode {
        /**
         * OK,NOT_BUY_ITEM,NOT_COMPLETE_BUY_ITEM,LICENSE_EXPIRATION,LICENSE_TERMINATED
         */
        OK, NOT_BUY_ITEM, NOT_COMPLETE_BUY_ITEM, LICENSE_EXPIRATION, LICENSE_TERMINATED
    }

    /**
     * TAG
     */
    private static final String TAG = ItemPurchasedUtil.class.getName();

    /**
     * context
     */
    @RootContext
    android.content.Context context;

    /**
     * preferences
     */
    @Pref
    AppPrefs_ preferences;

    /**
     * appBillingUtil
     */
    @Bean
    AppBillingUtil appBillingUtil;

    /**
     * messageUtil
     */
    @Bean
    MessageUtil messageUtil;

    /**
     * productId_start
     */
    @Inject
    @Named("productId_start")
    String productId_start;

    /**
     * Inject Roboguice Dependencies
     */
    @AfterInject
    public void injectRoboGuiceDependencies() {
        // Must run after the root context is assigned, because the RoboGuice injector is looked up
        // from it. This is the step that fills productId_start.
        RoboGuice.getInjector(context).injectMembers(this);
    }

    /**
     * Check Item Purchased
     *
     * @return ItemPurchasedResultObservable
     */
    public Observable<ItemPurchasedResult> checkItemPurchased() {
        Log.d(TAG, "Start checkItemPurchased");

        // defer makes each subscription run a fresh billing check and read the current
        // preferences, instead of doing that work once when checkItemPurchased is called.
        return Observable.defer(new Func0<Observable<ItemPurchasedResult>>() {
            @Override
            public Observable<ItemPurchasedResult> call() {
                return appBillingUtil.isItemPurchasedObservable(productId_start)
                        .onErrorResumeNext(new Func1<Throwable, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(Throwable throwable) {
                                Log.e(TAG, "call: isItemPurchasedObservable error", throwable);
                                // A billing failure becomes false, so the flow continues as if the
                                // item was not bought instead of ending the stream with an error.
                                return Observable.just(false);
                            }
                        })
                        .flatMap(new Func1<Boolean, Observable<ItemPurchasedResult>>() {
                            @Override
                            public Observable<ItemPurchasedResult> call(
                                    final Boolean isPurchased) {

                                // Check License present.
                                String licenseStr = preferences.license_str().get();
                                // With no stored license string, the server is not queried and the
                                // purchase flag alone decides. Bought gives NOT_COMPLETE_BUY_ITEM;
                                // not bought gives NOT_BUY_ITEM.
                                if (TextUtils.isEmpty(licenseStr)) {
                                    // Check Purchased.
                                    ItemPurchasedResult result = new ItemPurchasedResult();
                                    if (isPurchased) {
                                        Log.d(TAG, "Not complete buy item");
                                        result.errorCode = ItemPurchasedErrorCode.NOT_COMPLETE_BUY_ITEM;
                                        return Observable.just(result);
                                    } else {
                                        Log.d(TAG, "Not buy item");
                                        result.errorCode = ItemPurchasedErrorCode.NOT_BUY_ITEM;
                                        return Observable.just(result);
                                    }
                                }

                                // Get License.
                                return messageUtil.getLincenseInfoObservable()
                                        .flatMap(new Func1<LicenseInfoResponseModel, Observable<ItemPurchasedResult>>() {
                                            @Override
                                            public Observable<ItemPurchasedResult> call(
                                                    LicenseInfoResponseModel lincenseInfoResponseModel) {
                                                // isPurchased is final so this inner callback can
                                                // pass it on. Errors from the license request reach
                                                // the subscriber through flatMap unchanged.
                                                return checkLicenseExpired(lincenseInfoResponseModel,
                                                        isPurchased);
                                            }
                                        });

                            }
                        });

            }
        });

    }

    /**
     * Maps one license info response to a result. A non-OK result code falls back to cached
     * preferences. With an OK code, the response's licence state decides the outcome, and only
     * states other than invalid and terminated lead to OK.
     */
    private Observable<ItemPurchasedResult> checkLicenseExpired(
            LicenseInfoResponseModel lincenseInfoResponseModel, final boolean isPurchased) {

        Log.d(TAG, "Start checkLicenseExpired");

        if (!lincenseInfoResponseModel.resultCode.equalsIgnoreCase("OK")) {
            // This offline fallback reads the state saved by the expiration branch below. A
            // license once reported as expired therefore still reports expiration when later
            // server calls fail.
            if (preferences.licence_state().get().equalsIgnoreCase("invalid")) {
                Log.d(TAG, "Offline License is invalid");
                ItemPurchasedResult result = new ItemPurchasedResult();
                result.errorCode = ItemPurchasedErrorCode.LICENSE_EXPIRATION;
                // terminates_at holds epoch milliseconds, the same getTime value written by the
                // expiration branch.
                result.expDate = DateUtils.getDateByEpochMilliSeconds(preferences.terminates_at().get());
                return Observable.just(result);
            } else {
                // API error.
                String message = ApiObservableErrorUtil.getApiErrorMessage(context,
                        lincenseInfoResponseModel.resultCode,
                        R.string.text_timeline_license_info_message_error);
                // Any other cached state turns the failure into an error. It is a ConnectException
                // whose message is built from the API result code and the given string resource,
                // and the response is attached as its last cause.
                return Observable.error(OnErrorThrowable
                        .addValueAsLastCause(new ConnectException(message), lincenseInfoResponseModel));
            }

        }

        ItemPurchasedResult result = new ItemPurchasedResult();

        String licenceState = lincenseInfoResponseModel.licenceState;
        // Both state checks ignore case. A null or empty state skips them and ends at OK.
        if (!TextUtils.isEmpty(licenceState)
                && licenceState.equalsIgnoreCase("invalid")) {
            // An invalid server license combined with a purchase seen by billing is reported as an
            // incomplete purchase, not an expiry, and nothing is cached.
            if (isPurchased) {
                Log.d(TAG, "Not complete buy item");
                result.errorCode = ItemPurchasedErrorCode.NOT_COMPLETE_BUY_ITEM;
                return Observable.just(result);
            } else {
                Log.d(TAG, "License expiration");
                result.errorCode = ItemPurchasedErrorCode.LICENSE_EXPIRATION;
                result.expDate = lincenseInfoResponseModel.terminatesAt;

                // Preferences: SmartVM
                preferences.edit().licence_state().put(licenceState).apply();
                // Without a termination date only the state is cached, so a later offline fallback
                // reads whatever terminates_at held before.
                if (lincenseInfoResponseModel.terminatesAt != null) {
                    preferences.edit().terminates_at().put(
                            lincenseInfoResponseModel.terminatesAt.getTime()).apply();
                }

                return Observable.just(result);
            }
        } else if (!TextUtils.isEmpty(licenceState)
                && licenceState.equalsIgnoreCase("terminated")) {
            Log.d(TAG, "License terminated");
            result.errorCode = ItemPurchasedErrorCode.LICENSE_TERMINATED;
            // A terminated license leaves the cached state and termination time untouched.
            return Observable.just(result);
        }

        Log.d(TAG, "OK");

        // Remove Preferences: SmartVM
        result.errorCode = ItemPurchasedErrorCode.OK;
        // An OK result clears both cached values, so a later failed server call no longer falls
        // back to expiration.
        preferences.licence_state().remove();
        preferences.terminates_at().remove();

        return Observable.just(result);
    }

    /**
     * Close
     */
    public void close() {
        Log.d(TAG, "Start close");
        // Releases the billing connection held through AppBillingUtil.
        appBillingUtil.unbindAppBilling();
    }

}
