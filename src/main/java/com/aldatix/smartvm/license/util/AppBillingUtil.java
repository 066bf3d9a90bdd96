/*
 * Wraps the Play in-app billing service, API version 3 with subscriptions only, as RxJava
 * observables. afterInject binds to the service, and the connection callback pushes the binder
 * into a BehaviorSubject, so isItemPurchasedObservable receives the latest service even when
 * called after connection. The other three methods take a service the caller already holds and
 * defer their remote call until subscription, turning non-zero response codes, unexpected list
 * sizes, mismatched product ids and RemoteExceptions into ConnectException errors.
 * unbindAppBilling releases the binding and cancels the subscriptions held in the shared
 * CompositeSubscription.
 */
package com.aldatix.smartvm.license.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldatix.smartvm.license.model.AppBillingPurchaseDataModel;
import com.aldatix.smartvm.license.model.AppBillingSkuDetailDataModel;

import java.net.ConnectException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import rx.Observable;
import rx.Subscription;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * Instances come from AppBillingUtil_.getInstance_, which sets context and then calls afterInject.
 */
@EBean
public class AppBillingUtil {

    /** ログ出力用タグ */
    private static final String TAG = AppBillingUtil.class.getName();

    /** サブスク用 */
    private static final String TYPE_SUBS = "subs";

    /**
     * Used to bind and unbind the service and to read the package name, so it must be set before
     * afterInject runs.
     */
    @RootContext
    Context context;

    /**
     * Replays the most recent service to each new subscriber; once completed, later subscribers
     * get only the completion signal.
     */
    private BehaviorSubject<IInAppBillingService> appBillingServiceSubject = BehaviorSubject.create();
    /**
     * Null until afterInject runs, so isItemPurchasedObservable must not be called before it.
     */
    private CompositeSubscription compositeSubscription = null;
    private ServiceConnection orderServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Start onServiceConnected");
            // Converts the raw binder into the billing proxy; each subscriber registered in
            // isItemPurchasedObservable runs its query again with this service.
            appBillingServiceSubject.onNext(IInAppBillingService.Stub.asInterface(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Start onServiceDisconnected");
            // Completes the subject, which ends every subscription to the service and their
            // pending purchase checks.
            appBillingServiceSubject.onCompleted();
        }
    };

    @AfterInject
    public void afterInject() {
        Log.d(TAG, "Start afterInject");
        compositeSubscription = new CompositeSubscription();
        // The explicit package is set because bindService rejects implicit intents on Android 5.0
        // and later.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Binding is asynchronous: the service arrives later through onServiceConnected.
        context.bindService(intent, orderServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindAppBilling() {
        Log.d(TAG, "Start unbindAppBilling");
        // Unbinds first, then cancels the outstanding purchase-check subscriptions so their
        // callbacks stop running.
        context.unbindService(orderServiceConnection);

        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * Emits whether productId is among the owned subscription SKUs, once for each service the
     * subject delivers. Errors from the billing call or the service subject go to the returned
     * stream, and because the result is a BehaviorSubject, late subscribers still get the last
     * answer.
     */
    public Observable<Boolean> isItemPurchasedObservable(final String productId) {
        Log.d(TAG, "Start isItemPurchasedObservable");
        final String packageName = context.getPackageName();
        final BehaviorSubject<Boolean> purchasedSubject = BehaviorSubject.create();
        Subscription purchasedSubscription = appBillingServiceSubject.subscribe(
                new Action1<IInAppBillingService>() {

                    @Override
                    public void call(IInAppBillingService billingService) {
                        boolean isPurchased = false;
                        try {
                            // 購入状態の確認
                            Bundle ownedItems =
                                    billingService.getPurchases(3, packageName, TYPE_SUBS, null);
                            int response = ownedItems.getInt("RESPONSE_CODE");
                            // Code 0 means success. Any other code becomes a ConnectException
                            // carrying it, for example "App-billing getPurchases error : 7".
                            if (response == 0) {
                                ArrayList<String> ownedSkus = ownedItems
                                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                // Scans the whole list without stopping early; isPurchased can
                                // only change from false to true.
                                for (String sku : ownedSkus) {
                                    if (sku.equals(productId)) {
                                        Log.d(TAG, "Item exist");
                                        isPurchased = true;
                                    }
                                }
                                purchasedSubject.onNext(isPurchased);
                            } else {
                                ConnectException connectException = new ConnectException(String
                                        .format("App-billing getPurchases error : %d", response));
                                purchasedSubject.onError(OnErrorThrowable
                                        .addValueAsLastCause(connectException, null));
                            }
                        } catch (RemoteException e) {
                            purchasedSubject.onError(e);
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable t) {
                        purchasedSubject.onError(t);
                    }
                });

        // Kept so unbindAppBilling can stop listening to the service subject.
        compositeSubscription.add(purchasedSubscription);

        // asObservable hides the subject so callers cannot push values into it.
        return purchasedSubject.asObservable();
    }

    /**
     * Deferred, so the remote lookup runs on each subscription rather than when the observable is
     * built. It emits the single SkuDetails entry for productId or an error.
     */
    public Observable<AppBillingSkuDetailDataModel> getSkuDetailsObservable(
            final IInAppBillingService billingService, final String productId) {
        Log.d(TAG, "Start getSkuDetailsObservable");
        Observable<AppBillingSkuDetailDataModel> purchasedObservable = Observable.defer(
                new Func0<Observable<AppBillingSkuDetailDataModel>>() {

                    @Override
                    public Observable<AppBillingSkuDetailDataModel> call() {
                        Observable<AppBillingSkuDetailDataModel> observable = null;
                        ArrayList<String> skuList = new ArrayList<>();
                        skuList.add(productId);
                        Bundle querySkus = new Bundle();
                        // The service reads the SKUs to look up from ITEM_ID_LIST; here it holds
                        // only productId.
                        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                        String packageName = context.getPackageName();
                        try {
                            Bundle skuDetails =
                                    billingService
                                            .getSkuDetails(3, packageName, TYPE_SUBS, querySkus);
                            int response = skuDetails.getInt("RESPONSE_CODE");
                            Log.d(TAG, String
                                    .format("getSkuDetails response code: %s",
                                            String.valueOf(response)));
                            // A non-zero code becomes an error naming it, for example "response
                            // code: 5".
                            if (response != 0) {
                                observable = Observable.error(OnErrorThrowable
                                        .addValueAsLastCause(new ConnectException(String
                                                .format("response code: %s",
                                                        String.valueOf(response))), null));
                            } else {
                                ArrayList<String> responseList = skuDetails
                                        .getStringArrayList("DETAILS_LIST");
                                // Exactly one detail is expected for the one SKU requested; an
                                // empty or longer list gives an error such as "detail list size:
                                // 0".
                                if (responseList.size() != 1) {
                                    observable = Observable.error(OnErrorThrowable
                                            .addValueAsLastCause(
                                                    new ConnectException(String
                                                            .format("detail list size: %s",
                                                                    String.valueOf(responseList
                                                                            .size()))), null));
                                } else {
                                    String response2 = responseList.get(0);
                                    Log.d(TAG, String.format("SkuDetail : %s", response2));
                                    Gson gson2 = new GsonBuilder().create();
                                    AppBillingSkuDetailDataModel responseObj2 =
                                            gson2.fromJson(response2,
                                                    AppBillingSkuDetailDataModel.class);
                                    // The parsed productId must equal the requested one; if it
                                    // differs, the result is an error rather than the detail.
                                    if (responseObj2.productId.equals(productId)) {
                                        observable = Observable.just(responseObj2);
                                    } else {
                                        observable = Observable.error(OnErrorThrowable
                                                .addValueAsLastCause(
                                                        new ConnectException("productId is not same"),
                                                        null));
                                    }
                                }
                            }
                        } catch (RemoteException e) {
                            // RemoteException is rewrapped as a ConnectException with the same
                            // message, so these failures reach subscribers as one exception type.
                            observable = Observable.error(OnErrorThrowable
                                    .addValueAsLastCause(new ConnectException(e.getMessage()),
                                            null));
                        }

                        return observable;
                    }
                });

        return purchasedObservable;
    }

    /**
     * Deferred request for a purchase PendingIntent for productId as a subscription; launching it
     * is left to the caller.
     */
    public Observable<PendingIntent> getBuyIntentObservable(final IInAppBillingService billingService,
            final String productId) {
        Log.d(TAG, "Start getBuyIntentObservable");
        Observable<PendingIntent> purchasedObservable = Observable.defer(
                new Func0<Observable<PendingIntent>>() {

                    @Override
                    public Observable<PendingIntent> call() {
                        Observable<PendingIntent> observable = null;
                        String packageName = context.getPackageName();
                        try {
                            // The arguments are API version 3, the package, the SKU, the type
                            // "subs" and the developer payload.
                            Bundle buyIntentBundle =
                                    billingService.getBuyIntent(3, packageName, productId,
                                            TYPE_SUBS, "");
                            int response = buyIntentBundle.getInt("RESPONSE_CODE");
                            Log.d(TAG,
                                    String.format("getBuyIntent response code: %s",
                                            String.valueOf(response)));
                            if (response == 0) {
                                PendingIntent pendingIntent =
                                        buyIntentBundle.getParcelable("BUY_INTENT");
                                observable = Observable.just(pendingIntent);
                            } else {
                                // Unlike the other methods, this error message does not include
                                // the response code.
                                observable = Observable.error(OnErrorThrowable
                                        .addValueAsLastCause(new ConnectException("response code is not OK"),
                                                null));
                            }
                        } catch (RemoteException e) {
                            observable = Observable.error(OnErrorThrowable
                                    .addValueAsLastCause(new ConnectException(e.getMessage()),
                                            null));
                        }

                        return observable;
                    }
                });

        return purchasedObservable;
    }

    /**
     * Deferred lookup of the owned subscription. It emits null when nothing is owned, and the
     * parsed purchase when exactly one is owned and it matches productId; every other case is an
     * error.
     */
    public Observable<AppBillingPurchaseDataModel> getPurchasesObservable(
            final IInAppBillingService billingService, final String productId) {
        Log.d(TAG, "Start getPurchasesObservable");
        Observable<AppBillingPurchaseDataModel> purchasedObservable = Observable.defer(
                new Func0<Observable<AppBillingPurchaseDataModel>>() {

                    @Override
                    public Observable<AppBillingPurchaseDataModel> call() {
                        Observable<AppBillingPurchaseDataModel> observable = null;
                        String packageName = context.getPackageName();
                        try {
                            Bundle ownedItems =
                                    billingService.getPurchases(3, packageName, TYPE_SUBS, null);
                            int response = ownedItems.getInt("RESPONSE_CODE");
                            Log.d(TAG,
                                    String.format("getPurchases response code: %s",
                                            String.valueOf(response)));
                            if (response != 0) {
                                observable = Observable.error(OnErrorThrowable
                                        .addValueAsLastCause(new ConnectException("response code is not OK"),
                                                null));
                            } else {
                                ArrayList<String> responseList = ownedItems
                                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                if (responseList.size() == 0) {
                                    // Emits a null item, so subscribers must treat null as "no
                                    // subscription owned".
                                    observable = Observable.just(null);
                                } else if (responseList.size() != 1) {
                                    observable = Observable.error(OnErrorThrowable
                                            .addValueAsLastCause(
                                                    new ConnectException(String
                                                            .format("purchaseData list size: %s",
                                                                    String.valueOf(responseList
                                                                            .size()))), null));
                                } else {
                                    String response2 = responseList.get(0);
                                    Log.d(TAG, String.format("purchaseData : %s", response2));
                                    Gson gson2 = new GsonBuilder().create();
                                    AppBillingPurchaseDataModel responseObj2 =
                                            gson2.fromJson(response2,
                                                    AppBillingPurchaseDataModel.class);
                                    // A single purchase for a different product is an error, not
                                    // null.
                                    if (responseObj2.productId.equals(productId)) {
                                        observable = Observable.just(responseObj2);
                                    } else {
                                        observable = Observable.error(OnErrorThrowable
                                                .addValueAsLastCause(
                                                        new ConnectException("productId is not same"),
                                                        null));
                                    }
                                }
                            }
                        } catch (RemoteException e) {
                            observable = Observable.error(OnErrorThrowable
                                    .addValueAsLastCause(new ConnectException(e.getMessage()),
                                            null));
                        }

                        return observable;
                    }
                });

        return purchasedObservable;
    }
}
