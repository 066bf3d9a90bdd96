/*
 * Stand-in for the Play Store's in-app billing service (com.android.vending, billing API v3), not the real store:
 * there is no Play Store here. This store answers UNPAID: it sells no products and the user owns no purchases,
 * until a test's own call adds one (addProduct / addPurchase). Result codes are the ones Play billing v3 defines.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in store service, bound with the intent
 * {@code new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")}.
 */
public class InAppBillingService extends Service {

    /** Action the app binds to. */
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /** Package of the Play Store. */
    public static final String PACKAGE_VENDING = "com.android.vending";
    /** Action of the Play Store's purchase screen that a buy intent opens. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    /** Play billing v3 response codes. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Item types. */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** Bundle keys. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final int MIN_API_VERSION = 3;

    /** SKU details JSON by "type/sku". */
    private static final Map<String, String> PRODUCTS = new LinkedHashMap<>();
    /** Purchase data JSON by "package/type/sku". */
    private static final Map<String, String> PURCHASES = new LinkedHashMap<>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            int check = checkRequest(apiVersion, packageName, type);
            if (check == BILLING_RESPONSE_RESULT_OK
                    && (skusBundle == null || skusBundle.getStringArrayList(ITEM_ID_LIST) == null)) {
                check = BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
            }
            result.putInt(RESPONSE_CODE, check);
            if (check != BILLING_RESPONSE_RESULT_OK) {
                return result;
            }
            ArrayList<String> details = new ArrayList<>();
            synchronized (PRODUCTS) {
                for (String sku : skusBundle.getStringArrayList(ITEM_ID_LIST)) {
                    String json = PRODUCTS.get(type + "/" + sku);
                    if (json != null) {
                        details.add(json);
                    }
                }
            }
            result.putStringArrayList(DETAILS_LIST, details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle result = new Bundle();
            int check = checkRequest(apiVersion, packageName, type);
            if (check == BILLING_RESPONSE_RESULT_OK) {
                boolean known;
                synchronized (PRODUCTS) {
                    known = PRODUCTS.containsKey(type + "/" + sku);
                }
                boolean owned;
                synchronized (PURCHASES) {
                    owned = PURCHASES.containsKey(packageName + "/" + type + "/" + sku);
                }
                if (!known) {
                    check = BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
                } else if (owned) {
                    check = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
                }
            }
            result.putInt(RESPONSE_CODE, check);
            if (check == BILLING_RESPONSE_RESULT_OK) {
                Intent purchase = new Intent(ACTION_PURCHASE)
                        .setPackage(PACKAGE_VENDING)
                        .putExtra("packageName", packageName)
                        .putExtra("sku", sku)
                        .putExtra("type", type)
                        .putExtra("developerPayload", developerPayload);
                result.putParcelable(BUY_INTENT, PendingIntent.getActivity(InAppBillingService.this,
                        (packageName + "/" + type + "/" + sku).hashCode(), purchase,
                        PendingIntent.FLAG_UPDATE_CURRENT));
            }
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            int check = checkRequest(apiVersion, packageName, type);
            result.putInt(RESPONSE_CODE, check);
            if (check != BILLING_RESPONSE_RESULT_OK) {
                return result;
            }
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            String prefix = packageName + "/" + type + "/";
            synchronized (PURCHASES) {
                for (Map.Entry<String, String> entry : PURCHASES.entrySet()) {
                    if (entry.getKey().startsWith(prefix)) {
                        skus.add(entry.getKey().substring(prefix.length()));
                        data.add(entry.getValue());
                        signatures.add("");
                    }
                }
            }
            result.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, skus);
            result.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
            result.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
            result.putString(INAPP_CONTINUATION_TOKEN, null);
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static int checkRequest(int apiVersion, String packageName, String type) {
        if (apiVersion < MIN_API_VERSION) {
            return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        }
        if (packageName == null || !(ITEM_TYPE_INAPP.equals(type) || ITEM_TYPE_SUBS.equals(type))) {
            return BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Puts a product on sale (for a test only).
     *
     * @return the SKU details JSON that getSkuDetails answers for it
     */
    public static String addProduct(String sku, String type, String price, long priceAmountMicros,
            String priceCurrencyCode, String title, String description) {
        String json = toJson("productId", sku, "type", type, "price", price,
                "price_amount_micros", priceAmountMicros, "price_currency_code", priceCurrencyCode,
                "title", title, "description", description);
        synchronized (PRODUCTS) {
            PRODUCTS.put(type + "/" + sku, json);
        }
        return json;
    }

    /**
     * Records a purchase the user owns (for a test only); purchaseState 0 = purchased.
     *
     * @return the purchase data JSON that getPurchases answers for it
     */
    public static String addPurchase(String packageName, String sku, String type, String orderId,
            String purchaseToken, long purchaseTime, String developerPayload, boolean autoRenewing) {
        String json = toJson("autoRenewing", autoRenewing, "orderId", orderId, "packageName", packageName,
                "productId", sku, "purchaseTime", purchaseTime, "purchaseState", 0,
                "developerPayload", developerPayload, "purchaseToken", purchaseToken);
        synchronized (PURCHASES) {
            PURCHASES.put(packageName + "/" + type + "/" + sku, json);
        }
        return json;
    }

    /**
     * Back to the unpaid store: no products, no purchases.
     */
    public static void reset() {
        synchronized (PRODUCTS) {
            PRODUCTS.clear();
        }
        synchronized (PURCHASES) {
            PURCHASES.clear();
        }
    }

    private static String toJson(Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
