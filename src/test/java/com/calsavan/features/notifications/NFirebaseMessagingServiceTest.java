/*
 * Drives the push service against a live game activity and reads back what it posts through
 * Robolectric's notification manager shadow. A data push turns into a notification only after the
 * activity is paused. That notification carries the push's title and message, the general channel,
 * a drawable looked up by name, and a tap intent that reopens the game activity with the push URL
 * as its data. A push whose origin is helpshift is logged once under the Helpshift tag and posts
 * nothing, even with the game paused.
 */
package com.calsavan.features.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import eu.jaltevia.common.MainPlayerNativeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NFirebaseMessagingServiceTest {
    /**
     * Set up first, so the activity is created and resumed, and so counts as visible, before the
     * service exists; JUnit builds these fields again for every test.
     */
    private final ActivityController<MainPlayerNativeActivity> game = Robolectric.buildActivity(MainPlayerNativeActivity.class).setup();
    private final NFirebaseMessagingService service = Robolectric.setupService(NFirebaseMessagingService.class);
    private final NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void closeGame() {
        game.close();
    }

    /**
     * Takes alternating keys and values: push("title", "Gift") gives data {title=Gift}, and an odd
     * count throws ArrayIndexOutOfBoundsException at keyValues[i + 1].
     */
    private static RemoteMessage push(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void pushBecomesNotificationOnlyWhileGameIsNotVisible() {
        RemoteMessage message = push("title", "Gift", "message", "Come back for it", "url", "ted://shop/item");

        service.onMessageReceived(message);
        assertEquals(0, shadowOf(notifications).size());

        // Pausing marks the game as not visible, so the same message now posts.
        game.pause();
        service.onMessageReceived(message);

        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for it", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Come back for it", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("general_id", notification.getChannelId());
        // Checked to be non-zero first, so a missing drawable fails here rather than matching a
        // zero icon id.
        int icon = service.getResources().getIdentifier("ic_stat_notify_msg", "drawable", service.getPackageName());
        assertNotEquals(0, icon);
        assertEquals(icon, notification.getSmallIcon().getResId());

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainPlayerNativeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(Uri.parse("ted://shop/item"), opened.getData());
    }

    @Test
    public void helpshiftPushGoesToHelpshiftAndPostsNothing() {
        // Paused first, so an empty notification list shows Helpshift routing and not visibility.
        game.pause();

        service.onMessageReceived(push("origin", "helpshift", "title", "Support"));

        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, ShadowLog.getLogsForTag("Helpshift").size());
    }
}
