/*
 * Formats a received timestamp for display and converts between API date strings, epoch
 * milliseconds and day strings. getReceivedStr sorts the date into a bucket by whole days since it
 * arrived, then picks a Japanese or US pattern by destination country. The parse and day-string
 * helpers work in UTC, while the display formats use the device's default time zone.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.util.Log;

import static com.aldatix.smartvm.license.constant.AppConst.API_DATE_FORMAT;
import static com.aldatix.smartvm.license.constant.AppConst.MULTI_JP_LOCALE;
import static com.aldatix.smartvm.license.constant.AppConst.MULTI_US_LOCALE;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.time.DateUtils;

public class ReceiveTimeUtil {
    private static final String TAG = ReceiveTimeUtil.class.getName();

    /**
     * Day-bucket thresholds in milliseconds: 0, one day (86,400,000), two days, 360 days and 361
     * days.
     */
    private static final long TODAY = 0;
    private static final long YESTERDAY = 86400000;
    private static final long CURRENT_YEAR_MIN = 172800000;
    private static final long CURRENT_YEAR_MAX = 31104000000L;
    private static final long YEAR_BEFORE_LAST = 31190400000L;

    private enum ReceivedCategory {
        CATEGORY_TODAY,
        CATEGORY_YESTERDAY,
        CATEGORY_CURRENT_YEAR,
        CATEGORY_YEAR_BEFORE_LAST
    }

    /**
     * Returns null for a null date. Otherwise it compares midnights, so 23:59 yesterday and 00:01
     * today count as one day apart.
     */
    private static ReceivedCategory selectReceivedCategory(Date receivedDate) {
        ReceivedCategory result;

        Log.d(TAG, "Start selectReceivedCategory");

        if (receivedDate == null) {
            Log.d(TAG, "Date is null");
            result = null;
        } else {
            // 時間部分を切り捨て比較準備
            Date receivedDay = DateUtils.truncate(receivedDate, Calendar.DATE);
            Date currentDay = DateUtils.truncate(new Date(System.currentTimeMillis()), Calendar.DATE);

            // 経過時間
            long diffTime = Math.round((currentDay.getTime() - receivedDay.getTime()) / (double) YESTERDAY) * YESTERDAY;

            if (diffTime == TODAY) {
                Log.d(TAG, "Received today");
                result = ReceivedCategory.CATEGORY_TODAY;
            } else if (diffTime == YESTERDAY) {
                Log.d(TAG, "Received yesterday");
                result = ReceivedCategory.CATEGORY_YESTERDAY;
            } else if (CURRENT_YEAR_MIN <= diffTime && diffTime <= CURRENT_YEAR_MAX) {
                Log.d(TAG, "Received current year");
                result = ReceivedCategory.CATEGORY_CURRENT_YEAR;
            } else if (diffTime >= YEAR_BEFORE_LAST) {
                Log.d(TAG, "Received year before last");
                result = ReceivedCategory.CATEGORY_YEAR_BEFORE_LAST;
            } else {
                // Anything else also falls into the oldest bucket, including a future date, whose
                // difference is negative.
                result = ReceivedCategory.CATEGORY_YEAR_BEFORE_LAST;
            }
        }

        return result;
    }

    /**
     * Returns an empty string for a null date, or for a destination country other than JA and US.
     * Otherwise it formats receivedDate with a pattern chosen by country and bucket: today shows
     * only the time, and older buckets add the day and then the year.
     */
    public static String getReceivedStr(Date receivedDate, Context pContext) {
        Log.d(TAG, "Start getReceivedStr");
        String result;

        ReceivedCategory receivedCategory = selectReceivedCategory(receivedDate);
        result = "";

        if (receivedCategory != null) {
            // A new country helper is obtained from the passed context on every call.
            DestinationCountryUtil destinationCountryUtil = DestinationCountryUtil_.getInstance_(pContext);
            switch (destinationCountryUtil.getDestinationCountry()) {
                case JA:
                    SimpleDateFormat jaSdf;
                    switch (receivedCategory) {
                        case CATEGORY_TODAY:
                            jaSdf = new SimpleDateFormat("HH:mm", MULTI_JP_LOCALE);
                            break;
                        case CATEGORY_YESTERDAY:
                            jaSdf = new SimpleDateFormat("昨日 HH:mm", MULTI_JP_LOCALE);
                            break;
                        case CATEGORY_CURRENT_YEAR:
                            jaSdf = new SimpleDateFormat("M/d(E) HH:mm", MULTI_JP_LOCALE);
                            break;
                        case CATEGORY_YEAR_BEFORE_LAST:
                            jaSdf = new SimpleDateFormat("yyyy/M/d(E) HH:mm", MULTI_JP_LOCALE);
                            break;
                        default:
                            jaSdf = new SimpleDateFormat("yyyy/M/d(E) HH:mm", MULTI_JP_LOCALE);
                            break;
                    }
                    result = jaSdf.format(receivedDate);
                    break;
                case US:
                    SimpleDateFormat usSdf;
                    switch (receivedCategory) {
                        case CATEGORY_TODAY:
                            usSdf = new SimpleDateFormat("hh:mm aaa", MULTI_US_LOCALE);
                            break;
                        case CATEGORY_YESTERDAY:
                            usSdf = new SimpleDateFormat("'Yesterday' hh:mm aaa", MULTI_US_LOCALE);
                            break;
                        case CATEGORY_CURRENT_YEAR:
                            usSdf = new SimpleDateFormat("EEE, M/d hh:mm aaa", MULTI_US_LOCALE);
                            break;
                        case CATEGORY_YEAR_BEFORE_LAST:
                            usSdf = new SimpleDateFormat("EEE, M/d/yyyy hh:mm aaa", MULTI_US_LOCALE);
                            break;
                        default:
                            usSdf = new SimpleDateFormat("EEE, M/d/yyyy hh:mm aaa", MULTI_US_LOCALE);
                            break;
                    }
                    result = usSdf.format(receivedDate);
                    break;
				default:
					break;
            }
        }

        Log.d(TAG, String.format("Received: %s", result));
        return result;
    }
    
    /**
     * Parses an API date string as UTC and returns epoch milliseconds, or 0 when the text does not
     * match API_DATE_FORMAT.
     */
    public static long stringToLong(String pDatetime) {
        Log.d(TAG, "Start stringToLong");
        long result = 0;
        
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat(API_DATE_FORMAT, MULTI_US_LOCALE);
    	simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    	try {
			result = simpleDateFormat.parse(pDatetime).getTime();
		} catch (ParseException e) {
			Log.e(TAG, "stringToLong", e);
		} 
		
		Log.d(TAG, "End stringToLong");
		return result;
    }
    
    /**
     * Formats the date as its UTC calendar day in yyyyMMdd form, so a moment just after local
     * midnight east of UTC still gives the previous day.
     */
    public static String dateToString(Date pDatetime) {
        Log.d(TAG, "Start dateToString");
        String result;
        
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", MULTI_US_LOCALE);
    	simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    	result = simpleDateFormat.format(pDatetime);
        
        Log.d(TAG, "End dateToString");
		return result;
    }

}
