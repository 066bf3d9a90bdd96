package com.aldatix.smartvm.license.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start times of the calendar links MessageFragment puts on date phrases (its CALENDER_PATTERN_JA / _US).
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarLinkUtilTest {

    private static final String JA = "jpn-JPN";
    private static final String US = "eng-USA";

    /** {day offset from today or -1, month (1-12) or 0, day of month or 0, hour, minute} of the begin time. */
    private static void assertBegin(String phrase, String lang, int dayOffset, int month, int day, int hour, int minute) {
        Calendar expected = Calendar.getInstance();
        Calendar begin = CalendarLinkUtil.getBeginTime(phrase, lang);
        if (dayOffset != 0) {
            expected.add(Calendar.DAY_OF_MONTH, dayOffset);
        }
        if (month != 0) {
            expected.set(Calendar.DAY_OF_MONTH, 1);
            expected.set(Calendar.MONTH, month - 1);
        }
        if (day != 0) {
            expected.set(Calendar.DAY_OF_MONTH, day);
        }
        String label = phrase + " (" + lang + ")";
        assertEquals(label, expected.get(Calendar.YEAR), begin.get(Calendar.YEAR));
        assertEquals(label, expected.get(Calendar.MONTH), begin.get(Calendar.MONTH));
        assertEquals(label, expected.get(Calendar.DAY_OF_MONTH), begin.get(Calendar.DAY_OF_MONTH));
        if (hour >= 0) {
            assertEquals(label, hour, begin.get(Calendar.HOUR_OF_DAY));
        }
        assertEquals(label, minute, begin.get(Calendar.MINUTE));
    }

    @Test
    public void japanesePhrases() {
        assertBegin("明日", JA, 1, 0, 0, -1, 0);
        assertBegin("昨日", JA, -1, 0, 0, -1, 0);
        assertBegin("本日の午後3時", JA, 0, 0, 0, 15, 0);
        assertBegin("今日午前10時30分", JA, 0, 0, 0, 10, 30);
        assertBegin("15時半", JA, 0, 0, 0, 15, 30);
        assertBegin("正午", JA, 0, 0, 0, 12, 0);
        assertBegin("3月5日", JA, 0, 3, 5, -1, 0);
        assertBegin("12月の24日午後7時", JA, 0, 12, 24, 19, 0);
        assertBegin("5日の9時", JA, 0, 0, 5, 9, 0);
        assertBegin("午前12時", JA, 0, 0, 0, 0, 0);
    }

    @Test
    public void englishPhrases() {
        assertBegin("Tomorrow", US, 1, 0, 0, -1, 0);
        assertBegin("yesterday", US, -1, 0, 0, -1, 0);
        assertBegin("today", US, 0, 0, 0, -1, 0);
        assertBegin("noon", US, 0, 0, 0, 12, 0);
        assertBegin("midnight", US, 1, 0, 0, 0, 0);
        assertBegin("5 PM", US, 0, 0, 0, 17, 0);
        assertBegin("12 AM", US, 0, 0, 0, 0, 0);
        assertBegin("3:45", US, 0, 0, 0, 3, 45);
        assertBegin("3 o'clock", US, 0, 0, 0, 3, 0);
        assertBegin("20 at 4 PM", US, 0, 0, 20, 16, 0);
        assertBegin("March 3", US, 0, 3, 3, -1, 0);
        assertBegin("21 of October", US, 0, 10, 21, -1, 0);
    }

    @Test
    public void englishPhrasesWithADayAndATimeOrMinutesBeforePm() {
        assertBegin("3:30 PM", US, 0, 0, 0, 15, 30);
        assertBegin("tomorrow at 3 PM", US, 1, 0, 0, 15, 0);
        assertBegin("March 3 at 4 PM", US, 0, 3, 3, 16, 0);
    }

    @Test
    public void unknownTextOrLanguageStillGivesATime() {
        assertNotNull(CalendarLinkUtil.getBeginTime("irgendwann", "deu-DEU"));
        assertNotNull(CalendarLinkUtil.getBeginTime("99時", JA));
        assertNotNull(CalendarLinkUtil.getBeginTime(null, null));
    }
}
