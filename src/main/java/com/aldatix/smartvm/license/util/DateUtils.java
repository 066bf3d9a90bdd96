package com.aldatix.smartvm.license.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日時変換ユーティリティ.
 */
public class DateUtils {

    /** X-Amz-Dateの書式(UTC) */
    private static final String AMZ_DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";

    /**
     * エポックミリ秒からDateを生成する.
     *
     * @param epochMilliSeconds エポックミリ秒
     * @return Date
     */
    public static Date getDateByEpochMilliSeconds(long epochMilliSeconds) {
        return new Date(epochMilliSeconds);
    }

    /**
     * X-Amz-Date形式の文字列をエポックミリ秒に変換する.
     *
     * @param amzDate X-Amz-Dateの値
     * @return エポックミリ秒(解析できない場合は0)
     */
    public static long getMilliSecondByString(String amzDate) {
        SimpleDateFormat format = new SimpleDateFormat(AMZ_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(amzDate).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
