package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 保存するパスワードの暗号化・復号ユーティリティ.
 * <p>
 * AES(CBC)で暗号化し、初期化ベクトルと暗号文をBase64文字列にする。
 * 鍵はこの端末・このアプリに固有の値（パッケージ名とANDROID_ID）から作る。
 * </p>
 */
@EBean
public class PasswordSecureUtil {

    /** ログ出力用タグ */
    private static final String TAG = PasswordSecureUtil.class.getName();

    /** 暗号方式 */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /** 鍵のアルゴリズム */
    private static final String KEY_ALGORITHM = "AES";

    /** 鍵長(byte) */
    private static final int KEY_LENGTH = 16;

    /** 初期化ベクトル長(byte) */
    private static final int IV_LENGTH = 16;

    /** 文字コード */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** コンテキスト */
    @RootContext
    Context context;

    /**
     * 文字列を暗号化する.
     *
     * @param plainText 平文（空の場合は空文字を返す）
     * @return 暗号化した文字列（失敗した場合は空文字）
     */
    public String encryptString(String plainText) {
        Log.d(TAG, "Start encryptString");
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF8));

            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "encryptString: error", e);
            return "";
        }
    }

    /**
     * {@link #encryptString(String)}で暗号化した文字列を復号する.
     *
     * @param encryptedText 暗号化した文字列（空の場合は空文字を返す）
     * @return 平文（復号できない場合は空文字）
     */
    public String decryptString(String encryptedText) {
        Log.d(TAG, "Start decryptString");
        if (TextUtils.isEmpty(encryptedText)) {
            return "";
        }
        try {
            byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
            if (data.length <= IV_LENGTH) {
                Log.d(TAG, "decryptString: too short");
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(decrypted, UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "decryptString: error", e);
            return "";
        }
    }

    /**
     * 暗号鍵を作成する.
     *
     * @return 暗号鍵
     * @throws GeneralSecurityException 作成エラー
     */
    private SecretKeySpec getKey() throws GeneralSecurityException {
        String seed = context.getPackageName() + ":" + AndroidIdUtil.getAndroidId(context);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF8));
        return new SecretKeySpec(Arrays.copyOf(digest, KEY_LENGTH), KEY_ALGORITHM);
    }
}
