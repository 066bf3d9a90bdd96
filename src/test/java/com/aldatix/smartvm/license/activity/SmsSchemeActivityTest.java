package com.aldatix.smartvm.license.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SMS link smartvm://message?messageId=N opens the timeline, which opens that message.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSchemeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SmsSchemeActivity_ open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(SmsSchemeActivity_.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(SmsSchemeActivity_.class, view).setup().get();
    }

    @Test
    public void theLinkOpensTheTimelineAndThenTheMessage() {
        SmsSchemeActivity_ sms = open("smartvm://message?messageId=4711");

        Intent timeline = shadowOf(sms).getNextStartedActivity();
        assertEquals(TimeLineActivity_.class.getName(), timeline.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, timeline.getFlags());
        assertEquals(4711L, timeline.getLongExtra("message_id", -1));
        assertTrue(sms.isFinishing());

        TimeLineActivity_ activity = Robolectric.buildActivity(TimeLineActivity_.class, timeline).create().get();
        Intent message = startedActivity(activity, MessageActivity_.class);
        assertEquals(4711L, message.getLongExtra("message_id", -1));
    }

    @Test
    public void aLinkWithoutAUsableMessageIdGoesWhereTheCodeSendsIt() {
        // no messageId: nothing is opened, the link screen just closes
        SmsSchemeActivity_ sms = open("smartvm://message");
        assertNull(shadowOf(sms).getNextStartedActivity());
        assertTrue(sms.isFinishing());

        // a messageId that is not a number: the timeline opens without a message
        sms = open("smartvm://message?messageId=abc");
        Intent timeline = shadowOf(sms).getNextStartedActivity();
        assertEquals(TimeLineActivity_.class.getName(), timeline.getComponent().getClassName());
        assertFalse(timeline.hasExtra("message_id"));
        assertTrue(sms.isFinishing());
    }

    /** The intent among those the activity started that opens {@code screen}. */
    private static Intent startedActivity(android.app.Activity activity, Class<?> screen) {
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getName() + " not started");
    }
}
