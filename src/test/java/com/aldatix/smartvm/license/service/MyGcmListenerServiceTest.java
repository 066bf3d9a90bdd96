package com.aldatix.smartvm.license.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.stub.PlayStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A GCM push, delivered as Play services delivers it, becomes the new-message notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    private static final String SENDER = "000000000000";   // senderId in setting.properties

    @Test
    public void pushBuildsNotificationOpeningTheMessage() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("message", "{\"message_id\":4711,\"receive_time\":\"2017-05-01T10:20:30.000Z\","
                + "\"number\":\"+81312345678\",\"title\":\"New voicemail\",\"body\":\"From +81312345678\","
                + "\"badge\":1,\"machinetoken\":\"\",\"address_id\":\"\",\"last_name\":\"\",\"first_name\":\"\"}");

        PlayStandIns.deliverPush(MyGcmListenerService.class, SENDER, data);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(Long.valueOf(4711L).hashCode());
        assertNotNull(notification);
        assertEquals("New voicemail", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("From +81312345678", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1493634030000L, notification.when);   // receive_time, UTC
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TimeLineActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(4711L, open.getLongExtra("message_id", -1));
    }

    @Test
    public void pushWithoutMessageNotifiesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("collapse_key", "do_not_collapse");

        PlayStandIns.deliverPush(MyGcmListenerService.class, "/topics/global", data);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }
}
