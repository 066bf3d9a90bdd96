package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.util.Log;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.constant.AppConst;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 仕向け地（日本版/米国版）判定ユーティリティ.
 * <p>
 * 仕向け地はリソース {@code R.string.destination_country} の値
 * （{@link AppConst#DESTINATION_COUNTRY_JA} / {@link AppConst#DESTINATION_COUNTRY_US}）で決まる。
 * 日本版ビルドはこのリソースの値だけを "ja" にする。
 * </p>
 */
@EBean
public class DestinationCountryUtil {

    /** ログ出力用タグ */
    private static final String TAG = DestinationCountryUtil.class.getName();

    /**
     * 仕向け地
     */
    public enum DestinationCountry {
        /** 日本 */
        JA,
        /** 米国 */
        US
    }

    /** コンテキスト */
    @RootContext
    Context context;

    /**
     * 仕向け地を取得する.
     *
     * @return 仕向け地
     */
    public DestinationCountry getDestinationCountry() {
        String value = context.getResources().getString(R.string.destination_country);
        DestinationCountry result;
        if (AppConst.DESTINATION_COUNTRY_JA.equalsIgnoreCase(value)) {
            result = DestinationCountry.JA;
        } else {
            if (!AppConst.DESTINATION_COUNTRY_US.equalsIgnoreCase(value)) {
                Log.w(TAG, String.format("unknown destination country: %s (US is used)", value));
            }
            result = DestinationCountry.US;
        }
        return result;
    }

    /**
     * 米国版かどうか.
     *
     * @return 米国版の場合 true
     */
    public boolean isCountryUS() {
        return getDestinationCountry() == DestinationCountry.US;
    }
}
