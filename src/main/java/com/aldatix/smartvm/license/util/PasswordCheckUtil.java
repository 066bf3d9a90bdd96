package com.aldatix.smartvm.license.util;

import android.util.Log;

import java.util.regex.Pattern;

/**
 * パスワードの入力チェックユーティリティ.
 */
public class PasswordCheckUtil {

    /** ログ出力用タグ */
    private static final String TAG = PasswordCheckUtil.class.getName();

    /** 使用できる文字：半角英数字と記号（空白を除く印字可能ASCII） */
    private static final Pattern PASSWORD_FORMAT = Pattern.compile("^[\\x21-\\x7E]+$");

    /**
     * パスワードの文字数チェック.
     *
     * @param password  パスワード
     * @param minLength 最小文字数
     * @param maxLength 最大文字数
     * @return 文字数が範囲内の場合 true
     */
    public static boolean checkPasswordLength(String password, int minLength, int maxLength) {
        Log.d(TAG, "Start checkPasswordLength");
        if (password == null) {
            return false;
        }
        int length = password.length();
        return minLength <= length && length <= maxLength;
    }

    /**
     * パスワードの文字種チェック（半角英数字と記号のみ）.
     *
     * @param password パスワード
     * @return 使用できる文字だけの場合 true
     */
    public static boolean checkPasswordFormat(String password) {
        Log.d(TAG, "Start checkPasswordFormat");
        if (password == null) {
            return false;
        }
        return PASSWORD_FORMAT.matcher(password).matches();
    }
}
