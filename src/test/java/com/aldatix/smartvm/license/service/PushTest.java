package com.aldatix.smartvm.license.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.aldatix.smartvm.license.activity.MessageActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.stub.StubServer;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceIDListenerService;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push registration (Instance ID token to /registrationtoken) and push messages (notification opening the message).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private StubServer server;
    private StubServer.Account account;
    private AppPrefs_ prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.get();
        server.reset();
        account = server.addAccount("+12025550123");
        prefs = new AppPrefs_(app);
        prefs.accesskey().put(account.accessKey);
        prefs.secretkey().put(account.secretKey);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Google Play services signals a token refresh; the registration service it starts runs. */
    private void refreshToken() throws Exception {
        Robolectric.buildService(MyInstanceIDListenerService.class,
                new Intent(InstanceIDListenerService.ACTION_INSTANCE_ID)).create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService_.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService_.class, registration).create().startCommand(0, 1);
    }

    @Test
    public void theTokenReachesTheServerAndIsSentAgainWhenRefreshed() throws Exception {
        refreshToken();
        waitFor(() -> !prefs.last_push_token().get().isEmpty());
        String first = prefs.last_push_token().get();
        assertEquals(first, account.pushTokens().get(0));

        // the same token is not sent twice
        refreshToken();
        Thread.sleep(500);
        assertEquals(1, account.pushTokens().size());

        // a new instance (here: another device id) gets a new token, which is sent and stored
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a0b1c2d3e4f5a6b7");
        refreshToken();
        waitFor(() -> !first.equals(prefs.last_push_token().get()));
        assertEquals(2, account.pushTokens().size());
        assertNotEquals(first, account.pushTokens().get(1));
        assertEquals(account.pushTokens().get(1), prefs.last_push_token().get());
    }

    @Test
    public void aPushShowsANotificationThatOpensTheMessage() throws Exception {
        StubServer.Message message = server.addMessage(account, "+12025550999", new Date(), "eng-USA",
                "Call me back", StubServer.wav(2)).caller("Jane", "Doe");
        String payload = "{\"message_id\":" + message.id + ",\"receive_time\":\"2024-05-01T10:15:30.000Z\","
                + "\"number\":\"+12025550999\",\"title\":\"Jane Doe\",\"body\":\"Call me back\",\"badge\":1,"
                + "\"machinetoken\":\"\",\"address_id\":\"\",\"last_name\":\"Doe\",\"first_name\":\"Jane\"}";
        Intent push = new Intent(GcmListenerService.ACTION_RECEIVE)
                .putExtra(GcmListenerService.EXTRA_FROM, "000000000000").putExtra("message", payload);

        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Jane Doe", shadowOf(notification).getContentTitle().toString());
        assertEquals("Call me back", shadowOf(notification).getContentText().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TimeLineActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(message.id, opened.getLongExtra("message_id", -1));

        // the timeline opened by the notification opens that message
        TimeLineActivity_ timeline = Robolectric.buildActivity(TimeLineActivity_.class, opened).create().get();
        Intent messageScreen = startedActivity(timeline, MessageActivity_.class);
        assertEquals(message.id, messageScreen.getLongExtra("message_id", -1));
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
