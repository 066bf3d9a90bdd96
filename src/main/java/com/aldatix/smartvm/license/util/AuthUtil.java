/*
 * Computes a Base64 HMAC-SHA512 request signature. createAuthString reduces the method to GET or
 * POST and rebuilds the body as a canonical query string, with each key and value decoded and
 * re-encoded and the pairs sorted by key. It then joins method, path, query, access key and
 * timestamp, ending each with a newline, and signs the result with the secret key. Failures in
 * signing or in query building are logged and give an empty string instead of throwing.
 */
package com.aldatix.smartvm.license.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.aldatix.smartvm.license.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * API認証用HMAC文字列を生成するユーティリティークラス
 * </p>
 */
public class AuthUtil {

    /** HMAC算出アルゴリズム */
    private static final String MAC_ALGORITHM = "HmacSHA512";

    /** 文字エンコード */
    private static final String ENCODE_CHAR_SET = "UTF-8";

    /** 秘密キーのエンコード */
    private static final String SECRET_KEY_ENCODE = "ASCII";

    /** ログ出力用タグ */
    private static final String TAG = AuthUtil.class.getName();

    /**
     * <p>
     * HMAC 認証文字列を生成して返却するメソッド
     * </p>
     *
     * @param method 認証に使用するメソッド
     * @param path APIのパス文字列
     * @param body リクエストボディ文字列
     * @param accessKey アクセスキー文字列
     * @param current タイムスタンプ文字列
     * @param secretKey 秘密キー文字列
     * @return hmacString HMACの認証用文字列
     */
    public static String createAuthString(String method, String path, String body,
            String accessKey, String current, String secretKey) {

        Log.d(TAG, "Start createAuthString");
        // Any method other than POST, compared case-insensitively, is signed as GET; for example,
        // "put" gives "GET".
        String secMethod = "GET";
        if (method.equalsIgnoreCase("POST")) {
            secMethod = "POST";
        }
        Log.d(TAG, String.format("Method: %s", secMethod));

        String queryString = "";
        // An empty or null body gives an empty query line, but its newline is still written.
        if (!TextUtils.isEmpty(body)) {
            queryString = createQueryString(body);
        }

        String beforeAuthString = "";
        // For method "post", path "/api/x", body "b=2&a=1", key K and time T, the text is
        // "POST\n/api/x\na=1&b=2\nK\nT\n"; every part, including the last, ends with a newline.
        beforeAuthString =
                beforeAuthString.concat(secMethod).concat("\n").concat(path).concat("\n")
                        .concat(queryString).concat("\n").concat(accessKey).concat("\n")
                        .concat(current).concat("\n");

        if (BuildConfig.DEBUG) {
            Log.d(TAG, String.format("Auth before string: %s", beforeAuthString));
        }
        String hmacString = calcHmac(secretKey, beforeAuthString);

        return hmacString;
    }

    /**
     * <p>
     * HMAC-SHA512を算出して文字列として返すメソッド
     * </p>
     *
     * @param secretKey 秘密キー文字列
     * @param beforeAuthString HMAC算出前の認証文字列
     * @return hmacStr HMAC算出された文字列
     */
    private static String calcHmac(String secretKey, String beforeAuthString) {

        Log.d(TAG, "Start calcHmac");
        String hmacStr = "";
        try {
            // An empty or null secret skips signing and returns an empty string.
            if (!TextUtils.isEmpty(secretKey)) {
                // The key is encoded as ASCII and the message as UTF-8; a verifier must use the
                // same encodings to get the same signature.
                byte[] secretKeyBytes = secretKey.getBytes(Charset.forName(SECRET_KEY_ENCODE));
                byte[] beforeAuthBytes =
                        beforeAuthString.getBytes(Charset.forName(ENCODE_CHAR_SET));
                SecretKeySpec key = new SecretKeySpec(secretKeyBytes, MAC_ALGORITHM);
                Mac algorithm = Mac.getInstance(MAC_ALGORITHM);
                algorithm.init(key);
                byte[] macBytes = algorithm.doFinal(beforeAuthBytes);
                // The 64-byte MAC becomes 88 Base64 characters, and NO_WRAP keeps them on one
                // line.
                hmacStr = Base64.encodeToString(macBytes, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            Log.e(TAG, "Calc HMAC error", e);
        }
        if (BuildConfig.DEBUG) {
            Log.d(TAG, String.format("HMAC string: %s", hmacStr));
        }
        return hmacStr;
    }

    /**
     * <p>
     * パラメーターをキーの昇順に並べたクエリ文字列を生成して返却するメソッド
     * </p>
     *
     * @param strQuery クエリ文字列
     * @return queryString 並べ替え後のクエリ文字列
     */
    private static String createQueryString(String strQuery) {

        Log.d(TAG, "Start createQueryString");
        String queryString = "";
        try {
            // A pair without "=" makes keyValue[1] throw; the catch turns this into an empty query
            // string.
            String[] splitStr = strQuery.split("&");

            Map<String, String> queryMap = new HashMap<>();
            for (String tmpStr : splitStr) {
                // Limit -1 keeps trailing empty strings, so "a=" yields an empty value instead of
                // a missing element.
                String[] keyValue = tmpStr.split("=", -1);
                String key = createParamValue(keyValue[0]);
                String value = createParamValue(keyValue[1]);
                // A repeated key keeps only its last value.
                queryMap.put(key, value);
            }
            // mapをエントリーのリストに
            List<Map.Entry<String, String>> query_entries =
                    new ArrayList<Map.Entry<String, String>>(queryMap.entrySet());
            // リスト内のエントリをキーで昇順にソート
            Collections.sort(query_entries, new Comparator<Map.Entry<String, String>>() {

                @Override
                public int compare(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
                    // String.compareTo orders by UTF-16 code units, so upper-case keys sort before
                    // lower-case ones; for example, "B" comes before "a".
                    return lhs.getKey().compareTo(rhs.getKey());
                }
            });
            String tmpQuery = "";
            for (Map.Entry<String, String> entry : query_entries) {
                String strEntry = String.format("%s=%s", entry.getKey(), entry.getValue());
                tmpQuery = tmpQuery.concat(strEntry).concat("&");
            }
            // Removes the final "&" added by the loop.
            queryString = tmpQuery.substring(0, tmpQuery.length() - 1);
        } catch (Exception e) {
            Log.e(TAG, "Create query error", e);
        }

        if (BuildConfig.DEBUG) {
            Log.d(TAG, String.format("Create query: %s", queryString));
        }
        return queryString;
    }

    /**
     * <p>
     * セキュリティシグネチャ算出用のパラメーター値を取得して返すメソッド
     * </p>
     *
     * @param value 置換前文字列
     * @return encodeValue 置換後文字列
     */
    private static String createParamValue(String value) throws UnsupportedEncodingException {

        Log.d(TAG, "Start createParamValue");
        // Decoding then re-encoding gives each value one canonical form; for example, "a+b" and
        // "a%20b" both become "a%20b", and "~" stays "~".
        String decodedValue = URLDecoder.decode(keepExclusionStr(value, false), ENCODE_CHAR_SET);
        String encodeValue =
                keepExclusionStr(URLEncoder.encode(decodedValue, ENCODE_CHAR_SET), true);
        if (BuildConfig.DEBUG) {
            Log.d(TAG, String.format("Encode value: %s", encodeValue));
        }
        return encodeValue;
    }

    /**
     * <p>
     * 符号化処理の例外文字を一時的に別の文字に変換し、再変換するメソッド
     * </p>
     *
     * @param value 置換前文字列
     * @param keep フラグ（true:エンコード後の値を置換,false:デコード前の値を置換）
     * @return 置換後文字列
     */
    private static String keepExclusionStr(String value, boolean keep) {
        Log.d(TAG, "Start keepExclusionStr");
        // With true, encoder output is turned into percent style (+ to %20, %7E to ~). With false,
        // input is pre-mapped so %20 becomes + and ~ becomes %7E before decoding. The backslashes
        // make the replacements literal.
        return keep ? replaceAllIgnoreCase(replaceAllIgnoreCase(value, "\\+", "%20"), "%7E",
                "\\~") : replaceAllIgnoreCase(
                replaceAllIgnoreCase(value, "%20", "\\+"), "\\~", "%7E");
    }

    /**
     * <p>
     * 大文字小文字を無視して一致文字列をすべて置換するメソッド
     * </p>
     *
     * @param value 置換前文字列
     * @param target 対象文字列
     * @param replace 置換後文字列
     * @return 置換後文字列
     */
    private static String replaceAllIgnoreCase(String value, String target, String replace) {

        // target is a regular expression, hence the escaped + and ~; case-insensitive matching
        // also catches "%7e".
        return Pattern.compile(target, Pattern.CASE_INSENSITIVE).matcher(value)
                .replaceAll(replace);
    }
}
