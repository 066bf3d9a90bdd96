package com.aldatix.smartvm.license.util;

import android.text.TextUtils;
import android.util.Log;

import com.aldatix.smartvm.license.constant.AppConst;

/**
 * 電話番号の表示形式・API送信形式への変換ユーティリティ.
 * <ul>
 * <li>API送信形式: 国番号付き（E.164、例 "+819012345678", "+12125551234"）</li>
 * <li>表示形式（日本）: 国内形式（例 "09012345678"）</li>
 * <li>表示形式（米国）: "(212) 555-1234"</li>
 * </ul>
 * 変換済みの番号を再度変換しても同じ番号になる。
 */
public class PhoneNumberUtil {

    /** ログ出力用タグ */
    private static final String TAG = PhoneNumberUtil.class.getName();

    /** 国内通話のプレフィックス（日本） */
    private static final String TRUNK_PREFIX = "0";

    /** 米国の国内番号の桁数 */
    private static final int US_NATIONAL_NUMBER_LENGTH = 10;

    /**
     * 電話番号を表示形式に変換する.
     * 日本の番号（+81）は国内形式、米国の番号（+1）は米国の表示形式にする。
     * 国番号のない番号（表示形式に変換済みの番号など）はそのまま返す。
     *
     * @param number 電話番号
     * @return 表示形式の電話番号
     */
    public static String convertPhoneNumberToDisplayFormat(String number) {
        Log.d(TAG, "Start convertPhoneNumberToDisplayFormat");
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        String normalized = normalize(number);
        String result;
        if (normalized.startsWith(AppConst.UNIVERSAL_JP_NUMBER)) {
            result = TRUNK_PREFIX + normalized.substring(AppConst.UNIVERSAL_JP_NUMBER.length());
        } else if (normalized.startsWith(AppConst.UNIVERSAL_US_NUMBER)) {
            result = convertPhoneNumberToDisplayFormatForUs(normalized);
        } else if (normalized.startsWith("+")) {
            result = normalized;
        } else {
            result = number.trim();
        }
        return result;
    }

    /**
     * 米国の電話番号を表示形式 "(NPA) NXX-XXXX" に変換する.
     * 10桁の国内番号にならない場合は記号を除いた番号を返す。
     *
     * @param number 電話番号（"+1"付き、または国内番号）
     * @return 表示形式の電話番号
     */
    public static String convertPhoneNumberToDisplayFormatForUs(String number) {
        Log.d(TAG, "Start convertPhoneNumberToDisplayFormatForUs");
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        String national = toNationalNumber(normalize(number), AppConst.UNIVERSAL_US_NUMBER);
        if (national.length() != US_NATIONAL_NUMBER_LENGTH || !TextUtils.isDigitsOnly(national)) {
            return normalize(number);
        }
        return String.format("(%s) %s-%s", national.substring(0, 3), national.substring(3, 6),
                national.substring(6));
    }

    /**
     * 電話番号をAPI送信形式（国番号付き）に変換する.
     * 既に "+" で始まる番号は記号を除いてそのまま返す。
     *
     * @param number      入力された電話番号
     * @param countryCode 国番号（"+81", "+1"）
     * @return API送信形式の電話番号
     */
    public static String convertPhoneNumberToApiParamFormat(String number, String countryCode) {
        Log.d(TAG, "Start convertPhoneNumberToApiParamFormat");
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        String normalized = normalize(number);
        if (normalized.startsWith("+")) {
            // 変換済み
            return normalized;
        }
        return countryCode + toNationalNumber(normalized, countryCode);
    }

    /**
     * 空白・ハイフン・括弧・ピリオドを除き、先頭の "+" と数字だけにする.
     *
     * @param number 電話番号
     * @return 記号を除いた電話番号
     */
    private static String normalize(String number) {
        String trimmed = number.trim();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (Character.isDigit(c)) {
                // 全角数字も半角にする
                builder.append(Character.forDigit(Character.digit(c, 10), 10));
            } else if ((c == '+' || c == '＋') && builder.length() == 0) {
                builder.append('+');
            }
        }
        return builder.toString();
    }

    /**
     * 記号を除いた番号から国内番号（国番号・国内プレフィックスなし）を取り出す.
     *
     * @param normalized  記号を除いた番号
     * @param countryCode 国番号（"+81", "+1"）
     * @return 国内番号
     */
    private static String toNationalNumber(String normalized, String countryCode) {
        String national = normalized;
        if (national.startsWith(countryCode)) {
            national = national.substring(countryCode.length());
        } else if (national.startsWith("+")) {
            national = national.substring(1);
        } else if (national.startsWith(TRUNK_PREFIX)) {
            // 国内プレフィックス（日本の "0"）を除く
            national = national.substring(TRUNK_PREFIX.length());
        } else if (AppConst.UNIVERSAL_US_NUMBER.equals(countryCode)
                && national.length() == US_NATIONAL_NUMBER_LENGTH + 1 && national.startsWith("1")) {
            // 米国の "1" から始まる11桁
            national = national.substring(1);
        }
        return national;
    }
}
