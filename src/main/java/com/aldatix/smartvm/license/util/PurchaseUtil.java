/*
 * Drives license purchase and restore against the Play in-app billing service and the license
 * backend, returning RxJava Observables that do nothing until subscribed. Both flows first check
 * connectivity and then look up the existing purchase for the configured product. After that they
 * either call a backend completion API or, for a new purchase, ask billing for a buy intent.
 * Failures travel as onError, with a PurchaseResult or RestoreResult attached as the last cause
 * through OnErrorThrowable.addValueAsLastCause, so a subscriber reads the error code from the
 * cause chain rather than from onNext. Helper beans are set by the bean framework and the named
 * strings by RoboGuice, which can only run once the context is available.
 */
package com.aldatix.smartvm.license.util;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.model.AppBillingPurchaseDataModel;
import com.aldatix.smartvm.license.model.AppBillingSkuDetailDataModel;
import com.aldatix.smartvm.license.rest.PlayStoreActivationApi;
import com.aldatix.smartvm.license.rest.PlayStoreResumeApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.PlayStoreActivationResponseModel;
import com.aldatix.smartvm.license.rest.response.PlayStoreResponseBaseModel;

import java.io.Serializable;
import java.net.ConnectException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit.RestAdapter;

import roboguice.RoboGuice;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func0;
import rx.functions.Func1;

@EBean
public class PurchaseUtil {
    /**
     * Class name used as the log tag for every message here.
     */
    private static final String TAG = PurchaseUtil.class.getName();

    /**
     * Context supplied by the bean framework; RoboGuice needs it to find its injector.
     */
    @RootContext
    Context mContext;

    /**
     * URL handed to the network check at the start of both purchase and restore.
     */
    @Inject
    @Named("networkCheckUrl")
    String networkCheckUrl;

    /**
     * Product id used for every billing lookup, buy intent and SKU detail request in this class.
     */
    @Inject
    @Named("productId_start")
    String productId_start;

    @Bean
    NetworkCheckUtil networkCheckUtil;
    @Bean
    AppBillingUtil appBillingUtil;
    @Bean
    SecretKeyUtil secretKeyUtil;
    @Bean
    AdapterUtil adapterUtil;

    @AfterInject
    public void injectRoboGuiceDependencies() {
        RoboGuice.getInjector(mContext).injectMembers(this);
    }

    /**
     * OK means a buy intent is ready, PURCHASED means an existing purchase was accepted by the
     * backend, and the other codes label failures.
     */
    public enum PurchaseErrorCode {
        OK,
        OFFLINE,
        PURCHASED,
        GOOGLE_BILLING_ERROR,
        UNKNOWN_ERROR
    }

    /**
     * Carries the outcome either as the onNext value or attached to an error; errorCode starts as
     * UNKNOWN_ERROR, so a path that sets nothing reports failure.
     */
    public class PurchaseResult implements Serializable {
        public PurchaseErrorCode errorCode = PurchaseErrorCode.UNKNOWN_ERROR;
        public String errorDetail = null;
        public PlayStoreResponseBaseModel responseModel = null;
        public PendingIntent appPendingIntent = null;
    }

    /**
     * Emits one PurchaseResult on success. It is PURCHASED with the backend response when the
     * product is already owned and the backend accepts it. It is OK with a PendingIntent for the
     * Play purchase screen when the product is not owned. accessKey chooses the backend call, as
     * described at purchaseItemComplete.
     */
    public Observable<PurchaseResult> purchaseItem(final IInAppBillingService billingService,
                                                   final String accessKey) {
        Log.d(TAG, "Start purchaseItem");

        // defer rebuilds the chain on each subscription, so every subscribe runs a fresh network
        // check and billing query.
        return Observable.defer(new Func0<Observable<PurchaseResult>>() {
            @Override
            public Observable<PurchaseResult> call() {
                return networkCheckUtil.checkNetwork(networkCheckUrl)
                .flatMap(new Func1<Boolean, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Boolean isConnect) {
                        Observable result;
                        // When offline, the chain stops here with an OFFLINE result attached to a
                        // ConnectException.
                        if (!isConnect) {
                            PurchaseResult purchaseResult = new PurchaseResult();
                            purchaseResult.errorCode = PurchaseErrorCode.OFFLINE;
                            result = Observable.error(OnErrorThrowable.addValueAsLastCause(
                                    new ConnectException("Network offline"), purchaseResult));
                        } else {
                            // Emits a single null so that the next step runs exactly once.
                            result = Observable.just(null);
                        }
                        return result;
                    }
                })
                .flatMap(new Func1<Void, Observable<AppBillingPurchaseDataModel>>() {
                    @Override
                    public Observable<AppBillingPurchaseDataModel> call(Void aVoid) {
                        // Any billing lookup failure is replaced by a new error carrying
                        // GOOGLE_BILLING_ERROR; the original throwable is not kept.
                        return appBillingUtil.getPurchasesObservable(billingService, productId_start)
                                .onErrorResumeNext(new Func1<Throwable, Observable<? extends AppBillingPurchaseDataModel>>() {
                                    @Override
                                    public Observable<? extends AppBillingPurchaseDataModel> call(Throwable throwable) {
                                        PurchaseResult purchaseResult = new PurchaseResult();
                                        purchaseResult.errorCode = PurchaseErrorCode.GOOGLE_BILLING_ERROR;
                                        return Observable.error(OnErrorThrowable.addValueAsLastCause(
                                                new Exception("Get purchase data error"), purchaseResult));
                                    }
                                });
                    }
                })
                .flatMap(new Func1<AppBillingPurchaseDataModel, Observable<PurchaseResult>>() {
                    @Override
                    public Observable<PurchaseResult> call(AppBillingPurchaseDataModel purchaseDataModel) {
                        // A null purchase model means the product is not owned, which selects the
                        // buy-intent branch; otherwise the existing purchase is sent to the
                        // backend. Errors raised inside purchaseItemComplete pass on unchanged,
                        // with no PurchaseResult attached.
                        return (purchaseDataModel != null) ? purchaseItemComplete(purchaseDataModel, accessKey)
                                .flatMap(new Func1<PlayStoreResponseBaseModel, Observable<PurchaseResult>>() {
                                    @Override
                                    public Observable<PurchaseResult> call(PlayStoreResponseBaseModel playStoreResponseBaseModel) {
                                        Observable result;
                                        PurchaseResult purchaseResult = new PurchaseResult();
                                        // The backend result code is compared case-insensitively,
                                        // so "ok" also counts. Any other code becomes
                                        // UNKNOWN_ERROR, with the code copied into errorDetail.
                                        if (playStoreResponseBaseModel.resultCode.equalsIgnoreCase("OK")) {
                                            purchaseResult.errorCode = PurchaseErrorCode.PURCHASED;
                                            purchaseResult.responseModel = playStoreResponseBaseModel;

                                            result = Observable.just(purchaseResult);
                                        } else {
                                            purchaseResult.errorCode = PurchaseErrorCode.UNKNOWN_ERROR;
                                            purchaseResult.errorDetail = playStoreResponseBaseModel.resultCode;

                                            result = Observable.error(OnErrorThrowable.addValueAsLastCause(
                                                    new Exception("Purchase item complete error"), purchaseResult));
                                        }
                                        return result;
                                    }
                                }) :
                                appBillingUtil.getBuyIntentObservable(billingService, productId_start)
                                        .flatMap(new Func1<PendingIntent, Observable<PurchaseResult>>() {
                                            @Override
                                            public Observable<PurchaseResult> call(PendingIntent pendingIntent) {
                                                PurchaseResult purchaseResult = new PurchaseResult();
                                                // OK here does not mean paid: the caller still has
                                                // to launch appPendingIntent and handle the billing
                                                // result itself.
                                                purchaseResult.errorCode = PurchaseErrorCode.OK;
                                                purchaseResult.appPendingIntent = pendingIntent;
                                                return Observable.just(purchaseResult);
                                            }
                                        })
                                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends PurchaseResult>>() {
                                            @Override
                                            public Observable<? extends PurchaseResult> call(Throwable throwable) {
                                                // Logs the cause before it is replaced, because the
                                                // new GOOGLE_BILLING_ERROR error does not carry it.
                                                Log.e(TAG, "call: getBuyIntentObservable error", throwable);
                                                PurchaseResult purchaseResult = new PurchaseResult();
                                                purchaseResult.errorCode = PurchaseErrorCode.GOOGLE_BILLING_ERROR;
                                                return Observable.error(OnErrorThrowable.addValueAsLastCause(
                                                        new Exception("GooglePlay getBuyIntent error"), purchaseResult));
                                            }
                                        });

                    }
                });
            }
        });
    }

    /**
     * Reports an owned purchase to the backend. An empty or null accessKey routes it to the
     * activation API through restoreItemComplete, which also sends the secret key and Android ID.
     * A non-empty key sends the token, package and product id to the resume API instead. Both
     * responses are cast to the shared base model so the two branches return one type.
     */
    public Observable<PlayStoreResponseBaseModel> purchaseItemComplete(final AppBillingPurchaseDataModel appBillingPurchaseDataModel,
                                                                       final String accessKey) {
        Log.d(TAG, "Start purchaseItemComplete");
        return Observable.defer(new Func0<Observable<PlayStoreResponseBaseModel>>() {
            @Override
            public Observable<PlayStoreResponseBaseModel> call() {
                // Wrapping accessKey in just inside defer keeps the API choice and the adapter
                // creation lazy until subscription.
                return Observable.just(accessKey)
                .flatMap(new Func1<String, Observable<PlayStoreResponseBaseModel>>() {
                    @Override
                    public Observable<PlayStoreResponseBaseModel> call(String accessKey) {
                        Observable<PlayStoreResponseBaseModel> baseModelObservable;
                        if (TextUtils.isEmpty(accessKey)) {
                            Log.d(TAG, "call: activation api");
                            baseModelObservable = restoreItemComplete(appBillingPurchaseDataModel)
                                    .cast(PlayStoreResponseBaseModel.class);
                        } else {
                            Log.d(TAG, "call: resume api");
                            // A new adapter and API proxy are built on every call; the flag passed
                            // here differs from the one the activation call uses.
                            RestAdapter restAdapter = adapterUtil.createApiAdapter(true, "===API playstoreresume===");
                            PlayStoreResumeApi playStoreResumeApi = restAdapter.create(PlayStoreResumeApi.class);

                            baseModelObservable = playStoreResumeApi.resume(
                                    appBillingPurchaseDataModel.purchaseToken,
                                    appBillingPurchaseDataModel.packageName,
                                    appBillingPurchaseDataModel.productId
                            ).cast(PlayStoreResponseBaseModel.class);
                        }
                        return baseModelObservable;
                    }
                });
            }
        });
    }

    /**
     * Restore outcome codes; NO_PURCHASED means the billing lookup found no purchase of the
     * product.
     */
    public enum RestoreErrorCode {
        OK,
        OFFLINE,
        NO_PURCHASED,
        UNKNOWN_ERROR
    }

    /**
     * Uses the same error-carrying pattern as PurchaseResult and holds the activation response on
     * success.
     */
    public class RestoreResult implements Serializable {
        public RestoreErrorCode errorCode = RestoreErrorCode.UNKNOWN_ERROR;
        public String errorDetail = null;
        public PlayStoreActivationResponseModel responseModel = null;
    }

    /**
     * On success, emits one RestoreResult with OK and the activation response, which happens when
     * the product is owned and the activation API answers OK. Every other outcome arrives as an
     * error. Unlike purchaseItem, this path always uses the activation API and never fetches a buy
     * intent.
     */
    public Observable<RestoreResult> restoreItem(final IInAppBillingService billingService) {
        Log.d(TAG, "Start restoreItem");

        return Observable.defer(new Func0<Observable<RestoreResult>>() {
            @Override
            public Observable<RestoreResult> call() {
                // ネットワーク接続確認
                return networkCheckUtil.checkNetwork(networkCheckUrl)
                .flatMap(new Func1<Boolean, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Boolean isConnect) {
                        Observable result;
                        // Offline handling matches purchaseItem, but attaches a RestoreResult.
                        if (!isConnect) {
                            RestoreResult restoreResult = new RestoreResult();
                            restoreResult.errorCode = RestoreErrorCode.OFFLINE;
                            result = Observable.error(OnErrorThrowable.addValueAsLastCause(
                                    new ConnectException("Network offline"), restoreResult)
                            );
                        } else {
                            result = Observable.just(null);
                        }

                        return result;
                    }
                })
                .flatMap(new Func1<Void, Observable<AppBillingPurchaseDataModel>>() {
                    @Override
                    public Observable<AppBillingPurchaseDataModel> call(Void aVoid) {
                        // 購入履歴取得
                        return appBillingUtil.getPurchasesObservable(billingService, productId_start)
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends AppBillingPurchaseDataModel>>() {
                            @Override
                            public Observable<? extends AppBillingPurchaseDataModel> call(Throwable throwable) {
                                // Billing lookup failures map to UNKNOWN_ERROR here, not to a
                                // separate billing code as in purchaseItem.
                                RestoreResult restoreResult = new RestoreResult();
                                restoreResult.errorCode = RestoreErrorCode.UNKNOWN_ERROR;
                                return Observable.error(OnErrorThrowable.addValueAsLastCause(
                                        new Exception("Get purchase data error"),
                                        restoreResult)
                                );
                            }
                        });
                    }
                })
                .flatMap(new Func1<AppBillingPurchaseDataModel, Observable<AppBillingPurchaseDataModel>>() {
                    @Override
                    public Observable<AppBillingPurchaseDataModel> call(AppBillingPurchaseDataModel appBillingPurchaseDataModel) {
                        Observable result;
                        // A null model is turned into a NO_PURCHASED error, so the later steps
                        // only ever see a real purchase.
                        if (appBillingPurchaseDataModel == null) {
                            RestoreResult restoreResult = new RestoreResult();
                            restoreResult.errorCode = RestoreErrorCode.NO_PURCHASED;
                            result = Observable.error(OnErrorThrowable.addValueAsLastCause(
                                            new Exception("No purchased"), restoreResult));
                        } else {
                            result = Observable.just(appBillingPurchaseDataModel);
                        }
                        return result;
                    }
                })
                .flatMap(new Func1<AppBillingPurchaseDataModel, Observable<PlayStoreActivationResponseModel>>() {
                    @Override
                    public Observable<PlayStoreActivationResponseModel> call(AppBillingPurchaseDataModel appBillingPurchaseDataModel) {
                        // 有効化完了API
                        return restoreItemComplete(appBillingPurchaseDataModel);
                    }
                })
                .flatMap(new Func1<PlayStoreActivationResponseModel, Observable<RestoreResult>>() {
                    @Override
                    public Observable<RestoreResult> call(PlayStoreActivationResponseModel playStoreActivationResponseModel) {
                        Observable result;
                        RestoreResult restoreResult = new RestoreResult();
                        // A case-insensitive "OK" gives success; any other code is reported with
                        // errorDetail set to that code. Errors from the activation call itself
                        // reach the subscriber without a RestoreResult.
                        if (!playStoreActivationResponseModel.resultCode.equalsIgnoreCase("OK")) {
                            restoreResult.errorCode = RestoreErrorCode.UNKNOWN_ERROR;
                            restoreResult.errorDetail = playStoreActivationResponseModel.resultCode;

                            result = Observable.error(OnErrorThrowable.addValueAsLastCause(
                                    new Exception("Play store resume api error"),
                                    restoreResult));
                        } else {
                            restoreResult.errorCode= RestoreErrorCode.OK;
                            restoreResult.responseModel = playStoreActivationResponseModel;

                            result = Observable.just(restoreResult);
                        }

                        return result;
                    }
                });
            }
        });
    }

    /**
     * Calls the activation API with the purchase token, package name and product id, plus the
     * Android ID and this install's secret key.
     */
    public Observable<PlayStoreActivationResponseModel> restoreItemComplete(final AppBillingPurchaseDataModel appBillingPurchaseDataModel) {
        Log.d(TAG, "Start restoreItemComplete");
        // Because the secret key is read inside defer, it is fetched, and on first use created and
        // stored, only when the Observable is subscribed.
        return Observable.defer(new Func0<Observable<PlayStoreActivationResponseModel>>() {
            @Override
            public Observable<PlayStoreActivationResponseModel> call() {
                // Secret Key取得
                String secretKey = secretKeyUtil.getSecretKey();
                // AndroidID取得
                String androidId = AndroidIdUtil.getAndroidId(mContext);

                // API
                RestAdapter restAdapter = adapterUtil.createApiAdapter(false, "===API playstoreactivation===");
                PlayStoreActivationApi playStoreActivationApi = restAdapter.create(PlayStoreActivationApi.class);
                return playStoreActivationApi.activation(
                        appBillingPurchaseDataModel.purchaseToken,
                        appBillingPurchaseDataModel.packageName,
                        appBillingPurchaseDataModel.productId,
                        androidId,
                        secretKey
                );
            }
        });
    }

    /**
     * Emits the SKU details for the configured product; defer makes the billing query run on each
     * subscription rather than at this call.
     */
    public Observable<AppBillingSkuDetailDataModel> getItemDetail(final IInAppBillingService billingService) {
        Log.d(TAG, "Start getItemDetail");

        return Observable.defer(new Func0<Observable<AppBillingSkuDetailDataModel>>() {
            @Override
            public Observable<AppBillingSkuDetailDataModel> call() {
                return appBillingUtil.getSkuDetailsObservable(billingService, productId_start);
            }
        });
    }
}
