/*
 * Appends query parameters taken from stored preferences, the SIM and the build to a service URL.
 * getUrlWithSerialAndLicenseStr adds the stored serial and license string; getUrlForInquiry adds
 * the license string, SIM operator, a rewritten phone number, OS release, model and app version.
 * Both join parameters with '&', skip empty optional ones, and attach the query after '/?', or
 * after '?' when the URL already ends with '/'.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.aldatix.smartvm.license.constant.AppConst;
import com.aldatix.smartvm.license.preferences.AppPrefs_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang.StringUtils;

/**
 *
 * URLパラメータ付与ユーティリティ
 */
@EBean
public class UrlParamUtil {

    private static final String TAG = UrlParamUtil.class.getName();

    /**
     * Set by the generated subclass UrlParamUtil_, together with mContext, before either method
     * can be called.
     */
    @Pref
    AppPrefs_ preferences;

    @RootContext
    Context mContext;

    /**
     * URL及びライセンス文字列・シリアルの取得
     */
    public String getUrlWithSerialAndLicenseStr(String serviceUrl) {
        Log.d(TAG, "Start getUrlWithSerialAndLicenseStr");

        String tmpServiceUrl = serviceUrl;

        String licenseStr = "";
        String urlParamStr = "";

        String serial = preferences.master_serial().get();
        licenseStr = preferences.license_str().get();


        // Serial and license string are inserted without URL encoding. With serial "A1", license
        // "L9" and service URL "base" the result is "base/?serial=A1&license_str=L9"; with both
        // empty the URL is returned unchanged.
        if (!TextUtils.isEmpty(serial)) {
            urlParamStr = urlParamStr.concat(String.format("serial=%s", serial));
        }

        if (!TextUtils.isEmpty(licenseStr)) {
            if (!TextUtils.isEmpty(urlParamStr)) {
                urlParamStr = urlParamStr.concat(String.format("&license_str=%s", licenseStr));
            } else {
                urlParamStr = urlParamStr.concat(String.format("license_str=%s", licenseStr));
            }
        }

        if (!TextUtils.isEmpty(urlParamStr)) {
            if (tmpServiceUrl.endsWith("/")) {
                tmpServiceUrl = tmpServiceUrl.concat(String.format("?%s", urlParamStr));
            } else {
                tmpServiceUrl = tmpServiceUrl.concat(String.format("/?%s", urlParamStr));
            }
        }

        Log.d(TAG, String.format("URL: %s", tmpServiceUrl));

        return tmpServiceUrl;
    }

    /**
     * URL及びライセンス文字列・キャリア情報の取得
     */
    public String getUrlForInquiry(String serviceUrl) {
        Log.d(TAG, "Start getUrlForInquiry");

        String tmpServiceUrl = serviceUrl;

        String licenseStr = "";
        String mmcStr = "";
        String tmpNumber = "";
        String model = "";
        String version = "";
        String osInfo = "";
        String urlParamStr = "";

        licenseStr = preferences.license_str().get();

        String phoneNumber = preferences.tel_number().get();

        // Every occurrence of AppConst.UNIVERSAL_JP_NUMBER in the stored number is replaced with
        // "0"; the result is percent-encoded with Uri.encode when appended, unlike license_str,
        // mmc, osinfo and ver.
        tmpNumber = phoneNumber.replace(AppConst.UNIVERSAL_JP_NUMBER, "0");

        // Empty when READ_PHONE_STATE is not granted, in which case mmc is left out.
        mmcStr = TelephonyInfoUtil.getSimOperator(mContext);

        osInfo = Build.VERSION.RELEASE;

        model = Build.MODEL;

        version = PackageInfoUtil.getVersionName(mContext);

        if (!TextUtils.isEmpty(licenseStr)) {
            urlParamStr = urlParamStr.concat(String.format("license_str=%s", licenseStr));
        }
        if (!TextUtils.isEmpty(mmcStr)) {
            if (TextUtils.isEmpty(urlParamStr)) {
                urlParamStr = urlParamStr.concat(String.format("mmc=%s", mmcStr));
            } else {
                urlParamStr = urlParamStr.concat(String.format("&mmc=%s", mmcStr));
            }
        }
        if (!TextUtils.isEmpty(tmpNumber)) {
            if (TextUtils.isEmpty(urlParamStr)) {
                urlParamStr = urlParamStr.concat(String.format("tel=%s", Uri.encode(tmpNumber)));
            } else {
                urlParamStr = urlParamStr.concat(String.format("&tel=%s", Uri.encode(tmpNumber)));
            }
        }
        // osinfo and model are appended even when empty, so from here on urlParamStr is never
        // empty, the remaining empty checks always take the '&' branch, and the query is always
        // added. With no license, mmc "X" and tel "Y" the order is
        // "base/?mmc=X&tel=Y&osinfo=...&model=...&ver=...".
        if (TextUtils.isEmpty(urlParamStr)) {
            urlParamStr = urlParamStr.concat(String.format("osinfo=%s", osInfo));
        } else {
            urlParamStr = urlParamStr.concat(String.format("&osinfo=%s", osInfo));
        }
        if (TextUtils.isEmpty(urlParamStr)) {
            urlParamStr = urlParamStr.concat(String.format("model=%s", Uri.encode(model)));
        } else {
            urlParamStr = urlParamStr.concat(String.format("&model=%s", Uri.encode(model)));
        }
        if (!StringUtils.isEmpty(version)) {
            if (TextUtils.isEmpty(urlParamStr)) {
                urlParamStr = urlParamStr.concat(String.format("ver=%s", version));
            } else {
                urlParamStr = urlParamStr.concat(String.format("&ver=%s", version));
            }
        }
        if (!TextUtils.isEmpty(urlParamStr)) {
            if (tmpServiceUrl.endsWith("/")) {
                tmpServiceUrl = tmpServiceUrl.concat(String.format("?%s", urlParamStr));
            } else {
                tmpServiceUrl = tmpServiceUrl.concat(String.format("/?%s", urlParamStr));
            }
        }

        Log.d(TAG, String.format("URL: %s", tmpServiceUrl));

        return tmpServiceUrl;
    }
}
