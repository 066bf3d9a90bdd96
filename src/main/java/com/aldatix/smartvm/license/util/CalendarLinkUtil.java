package com.aldatix.smartvm.license.util;

import android.util.Log;

import com.aldatix.smartvm.license.constant.AppConst;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * メッセージ本文の日時の語句（カレンダーリンク）から予定の開始日時を求めるユーティリティ.
 * <p>
 * 日本語: 「昨日」「今日」「本日」「明日」「3月5日」「5日」「午後3時」「15時半」「10時30分」「正午」など。
 * 英語: "yesterday", "today", "tomorrow", "noon", "midnight", "3 o'clock", "3:30", "5 PM",
 * "5 at 3 PM", "March 5", "5 of March", "3:30 PM", "tomorrow at 3 PM", "March 5 at 3 PM" など。
 * 日付だけの場合は現在の時（分は0）、時刻だけの場合は今日の日付になる。解析できない部分は現在日時のまま。
 * </p>
 */
public class CalendarLinkUtil {

    /** ログ出力用タグ */
    private static final String TAG = CalendarLinkUtil.class.getName();

    /** 日本語：相対日 */
    private static final Pattern JA_RELATIVE_DAY = Pattern.compile("(昨日|今日|本日|明日)");
    /** 日本語：月 */
    private static final Pattern JA_MONTH = Pattern.compile("(\\d{1,2})月");
    /** 日本語：日（「明日」などは除く） */
    private static final Pattern JA_DAY = Pattern.compile("(\\d{1,2})日");
    /** 日本語：時刻 */
    private static final Pattern JA_TIME = Pattern.compile("(午前|午後)?(\\d{1,2})時(半|(\\d{1,2})分)?");
    /** 日本語：正午 */
    private static final String JA_NOON = "正午";

    /** 英語：月名 */
    private static final String[] US_MONTHS = {
            "january", "february", "march", "april", "may", "june",
            "july", "august", "september", "october", "november", "december"
    };
    private static final String US_MONTH_GROUP =
            "(january|february|march|april|may|june|july|august|september|october|november|december)";
    /** 英語：「月名 日」 */
    private static final Pattern US_MONTH_DAY = Pattern.compile(US_MONTH_GROUP + "\\s+(\\d{1,2})");
    /** 英語：「日 of 月名」 */
    private static final Pattern US_DAY_OF_MONTH = Pattern.compile("(\\d{1,2})\\s+of\\s+" + US_MONTH_GROUP);
    /** 英語：「日 at 時刻」 */
    private static final Pattern US_DAY_AT = Pattern.compile("(\\d{1,2})\\s+at\\s+(.*)");
    /** 英語：「時[:分] AM/PM」 */
    private static final Pattern US_HOUR_AMPM = Pattern.compile("(\\d{1,2})(?::(\\d{1,2}))?\\s*(am|pm)");
    /** 英語：「時:分」 */
    private static final Pattern US_HOUR_MINUTE = Pattern.compile("(\\d{1,2}):(\\d{1,2})?");
    /** 英語：「時 o'clock」 */
    private static final Pattern US_OCLOCK = Pattern.compile("(\\d{1,2})\\s+o'clock");

    /**
     * 語句から予定の開始日時を取得する.
     *
     * @param linkStr  日時の語句
     * @param langCode メッセージの言語コード（"jpn-JPN", "eng-USA"）
     * @return 開始日時（null にはならない）
     */
    public static Calendar getBeginTime(String linkStr, String langCode) {
        Log.d(TAG, String.format("Start getBeginTime: %s, %s", linkStr, langCode));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (linkStr == null || langCode == null) {
            return calendar;
        }
        try {
            if (AppConst.LANGUAGE_CODE_JA.equals(langCode)) {
                setJaTime(calendar, linkStr);
            } else if (AppConst.LANGUAGE_CODE_US.equals(langCode)) {
                setUsTime(calendar, linkStr.trim().toLowerCase(Locale.US));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "getBeginTime: parse error", e);
        }
        return calendar;
    }

    /**
     * 日本語の語句を解析する.
     *
     * @param calendar 設定先
     * @param linkStr  語句
     */
    private static void setJaTime(Calendar calendar, String linkStr) {
        Matcher relative = JA_RELATIVE_DAY.matcher(linkStr);
        if (relative.find()) {
            String word = relative.group(1);
            if (word.equals("昨日")) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            } else if (word.equals("明日")) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            Matcher month = JA_MONTH.matcher(linkStr);
            Matcher day = JA_DAY.matcher(linkStr);
            boolean hasDay = day.find();
            if (month.find()) {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, Integer.parseInt(month.group(1)) - 1);
            }
            if (hasDay) {
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day.group(1)));
            }
        }

        if (linkStr.contains(JA_NOON)) {
            setTime(calendar, 12, 0);
            return;
        }
        Matcher time = JA_TIME.matcher(linkStr);
        if (time.find()) {
            int hour = Integer.parseInt(time.group(2));
            String ampm = time.group(1);
            if ("午後".equals(ampm) && hour < 12) {
                hour += 12;
            } else if ("午前".equals(ampm) && hour == 12) {
                hour = 0;
            }
            int minute = 0;
            if ("半".equals(time.group(3))) {
                minute = 30;
            } else if (time.group(4) != null) {
                minute = Integer.parseInt(time.group(4));
            }
            setTime(calendar, hour, minute);
        }
    }

    /**
     * 英語の語句を解析する.
     *
     * @param calendar 設定先
     * @param linkStr  語句（小文字）
     */
    private static void setUsTime(Calendar calendar, String linkStr) {
        if (linkStr.contains("yesterday")) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        if (linkStr.contains("tomorrow")) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (linkStr.contains("noon")) {
            setTime(calendar, 12, 0);
            return;
        }
        if (linkStr.contains("midnight")) {
            // 今日の24時（翌日の0時）
            setTime(calendar, 24, 0);
            return;
        }

        Matcher monthDay = US_MONTH_DAY.matcher(linkStr);
        if (monthDay.find()) {
            setDate(calendar, monthIndex(monthDay.group(1)), Integer.parseInt(monthDay.group(2)));
        }
        Matcher dayOfMonth = US_DAY_OF_MONTH.matcher(linkStr);
        if (dayOfMonth.find()) {
            setDate(calendar, monthIndex(dayOfMonth.group(2)), Integer.parseInt(dayOfMonth.group(1)));
        }

        String timeStr = linkStr;
        Matcher dayAt = US_DAY_AT.matcher(linkStr);
        if (dayAt.matches()) {
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayAt.group(1)));
            timeStr = dayAt.group(2);
        }
        setUsClockTime(calendar, timeStr);
    }

    /**
     * 英語の時刻（"5 PM", "3:30", "3 o'clock"）を解析する.
     *
     * @param calendar 設定先
     * @param timeStr  時刻の語句（小文字）
     */
    private static void setUsClockTime(Calendar calendar, String timeStr) {
        Matcher ampm = US_HOUR_AMPM.matcher(timeStr);
        if (ampm.find()) {
            int hour = Integer.parseInt(ampm.group(1));
            if (ampm.group(3).equals("pm") && hour < 12) {
                hour += 12;
            } else if (ampm.group(3).equals("am") && hour == 12) {
                hour = 0;
            }
            int minute = (ampm.group(2) == null) ? 0 : Integer.parseInt(ampm.group(2));
            setTime(calendar, hour, minute);
            return;
        }
        Matcher hourMinute = US_HOUR_MINUTE.matcher(timeStr);
        if (hourMinute.find()) {
            int minute = (hourMinute.group(2) == null) ? 0 : Integer.parseInt(hourMinute.group(2));
            setTime(calendar, Integer.parseInt(hourMinute.group(1)), minute);
            return;
        }
        Matcher oclock = US_OCLOCK.matcher(timeStr);
        if (oclock.find()) {
            setTime(calendar, Integer.parseInt(oclock.group(1)), 0);
        }
    }

    /**
     * 月名から月の番号（0～11）を取得する.
     *
     * @param monthName 月名（小文字）
     * @return 月の番号
     */
    private static int monthIndex(String monthName) {
        for (int i = 0; i < US_MONTHS.length; i++) {
            if (US_MONTHS[i].equals(monthName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 日付を設定する.
     *
     * @param calendar 設定先
     * @param month    月（0～11）
     * @param day      日
     */
    private static void setDate(Calendar calendar, int month, int day) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    /**
     * 時刻を設定する（24時は翌日の0時）.
     *
     * @param calendar 設定先
     * @param hour     時（0～24）
     * @param minute   分
     */
    private static void setTime(Calendar calendar, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
    }
}
