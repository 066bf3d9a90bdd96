/*
 * Supplies a per-install secret string kept in app preferences. The first request creates and
 * saves it, so later calls return the same value.
 */
package com.aldatix.smartvm.license.util;

import android.text.TextUtils;
import android.util.Log;

import com.aldatix.smartvm.license.preferences.AppPrefs_;

import java.security.SecureRandom;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang.RandomStringUtils;

@EBean
public class SecretKeyUtil {
    private static final String TAG = SecretKeyUtil.class.getName();

    @Pref
    AppPrefs_ preferences;

    /**
     * A missing or empty stored key is replaced with 80 characters drawn with SecureRandom from
     * codes 32 to 126, because the upper bound 127 is exclusive and the false flags allow any
     * character in that range. The new key is saved before it is returned.
     */
    public String getSecretKey() {
        Log.d(TAG, "Start getSecretKey");
        String secretKey;

        secretKey = preferences.secretkey().getOr(null);
        if (TextUtils.isEmpty(secretKey)) {
            // ランダム文字列を生成 (印字可能ASCII、暗号論的乱数)
            secretKey = RandomStringUtils.random(80, 32, 127, false, false, null, new SecureRandom());
            // SecretKey保存
            preferences.secretkey().put(secretKey);
        }
        return secretKey;
    }
}
