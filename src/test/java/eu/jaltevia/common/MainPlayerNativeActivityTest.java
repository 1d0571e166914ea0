/*
 * Exercises the game activity's own duties. Launch sets UnityPlayer.currentActivity, clears posted
 * notifications, stores the launch link's UTM fields and tracks visibility. Results of
 * startActivityForResult reach listeners through ActivityEventDispatcher, and intents opened from
 * a push are handed to MessageForwardingService. The controller is only built here, with a UTM
 * launch link, so each test decides when setup runs.
 */
package eu.jaltevia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainPlayerNativeActivityTest {
    private final ActivityController<MainPlayerNativeActivity> controller = Robolectric.buildActivity(MainPlayerNativeActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("ted://shop?utm_source=mail&utm_medium=news&utm_campaign=winter")));

    @After
    public void closeActivity() {
        controller.close();
    }

    @Test
    public void launchStartsPlayerSavesUtmAndTracksVisibility() {
        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before setup; the empty manager afterwards shows that launching cancels
        // notifications already showing.
        notifications.notify(3, new Notification.Builder(controller.get(), "general_id").setSmallIcon(android.R.drawable.ic_dialog_info).build());

        MainPlayerNativeActivity activity = controller.setup().get();

        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(MainPlayerNativeActivity.isAppVisible);
        assertEquals(0, shadowOf(notifications).size());
        // The launch link's UTM fields are stored under their own names in the preferences file
        // named preferences.
        SharedPreferences preferences = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        assertEquals("mail", preferences.getString("utm_source", null));
        assertEquals("news", preferences.getString("utm_medium", null));
        assertEquals("winter", preferences.getString("utm_campaign", null));

        controller.pause();
        assertFalse(MainPlayerNativeActivity.isAppVisible);
    }

    /**
     * Counts deliveries and keeps the last result code, enough to tell a duplicate delivery and an
     * unsubscribed one apart.
     */
    private static class CountingListener implements ActivityEventsListener {
        int calls;
        int lastResultCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls++;
            lastResultCode = resultCode;
        }
    }

    /**
     * Starts an activity for result with request code 11, then feeds the started intent back with
     * the given code, which runs the activity's onActivityResult as the system would.
     */
    private void deliverResult(Activity activity, int resultCode) {
        activity.startActivityForResult(new Intent("pick"), 11);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, new Intent());
    }

    @Test
    public void activityResultsReachEachSubscribedListenerOnce() {
        MainPlayerNativeActivity activity = controller.setup().get();
        CountingListener listener = new CountingListener();
        ActivityEventDispatcher dispatcher = ActivityEventDispatcher.getInstance();
        // Subscribing the same listener twice and subscribing null neither doubles deliveries nor
        // throws, as the single call below shows.
        dispatcher.subscribeForActivityEvents(listener);
        dispatcher.subscribeForActivityEvents(listener);
        dispatcher.subscribeForActivityEvents(null);

        deliverResult(activity, Activity.RESULT_OK);
        assertEquals(1, listener.calls);
        assertEquals(Activity.RESULT_OK, listener.lastResultCode);

        // After unsubscribing, the canceled result reaches no one and the count stays 1.
        dispatcher.unsubscribeFromActivityEvents(listener);
        deliverResult(activity, Activity.RESULT_CANCELED);
        assertEquals(1, listener.calls);
    }

    /**
     * Builds a push-opened intent: a deep link, a message id under the given key, a title, and a
     * sender id only when withFrom is set.
     */
    private static Intent push(String messageIdKey, boolean withFrom) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ted://gift/7"));
        intent.putExtra(messageIdKey, "m-1").putExtra("title", "Gift");
        if (withFrom) {
            intent.putExtra("from", "sender-9");
        }
        return intent;
    }

    @Test
    public void pushOpenedIntentsAreForwardedToMessagingService() {
        MainPlayerNativeActivity activity = controller.setup().get();

        // Either message id key is enough for forwarding, as long as from is present.
        for (String messageIdKey : new String[] {"google.message_id", "message_id"}) {
            Intent intent = push(messageIdKey, true);
            controller.newIntent(intent);

            // getNextStartedService removes the intent it returns, so each loop pass sees only its
            // own forward.
            Intent forwarded = shadowOf(activity).getNextStartedService();
            assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
            assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
            assertEquals(intent.getData(), forwarded.getData());
            assertEquals("m-1", forwarded.getStringExtra(messageIdKey));
            assertEquals("sender-9", forwarded.getStringExtra("from"));
            assertEquals("Gift", forwarded.getStringExtra("title"));
            // The new intent also becomes the activity's current intent.
            assertSame(intent, activity.getIntent());
        }

        // Without from, the same kind of intent starts no service.
        controller.newIntent(push("google.message_id", false));
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
