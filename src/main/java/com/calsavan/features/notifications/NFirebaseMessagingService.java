/*
 * Receives Firebase Cloud Messaging pushes and hands those whose data payload has origin
 * "helpshift" to the Helpshift Unity plugin. Every other push becomes a system notification built
 * from the data map's "title", "message" and "url" keys. Nothing is posted while
 * MainPlayerNativeActivity.isAppVisible is true; that activity sets the flag in onResume and
 * clears it in onPause. Tapping the notification relaunches the app's launcher activity, carrying
 * the url as intent data when one is present. Both Android version paths post with id 0, so each
 * new notification replaces the one before it.
 */
package com.calsavan.features.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.HelpshiftUnity;

import eu.jaltevia.common.MainPlayerNativeActivity;

import java.util.Map;

public class NFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Map<String, String> data = message.getData();

        // The null check runs first so a push without an "origin" key falls through to the
        // notification path instead of throwing.
        if(data.get("origin")!= null && data.get("origin").equals("helpshift")){
            HelpshiftUnity.handlePush(this, data);
        }else {
            // The notification part may be null for data-only pushes; the title and text shown are
            // read from the data map.
            RemoteMessage.Notification notification = message.getNotification();

            sendNotification(notification, data);
        }

        super.onMessageReceived(message);
    }

    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data) {

        // While the game is in the foreground the push is dropped here, and no notification is
        // posted.
        if(MainPlayerNativeActivity.isAppVisible)
            return;

        // The icon is looked up by name at runtime; getIdentifier returns 0 when no drawable of
        // that name exists.
        int iconID = getApplicationContext().getResources().getIdentifier("ic_stat_notify_msg", "drawable", getApplicationContext().getPackageName());
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        // CLEAR_TOP brings an existing instance of the launcher activity forward instead of
        // stacking a new one above it.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String url = data.get("url");
        // An empty url is ignored, so the intent keeps no data and the app opens normally.
        if(url != null && !url.isEmpty()) {
            launchIntent.setData(Uri.parse(url));
        }

        // Request code 0 is reused for every push, and FLAG_ONE_SHOT lets the pending intent fire
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26 (O), so older devices use the compat
        // builder, where the channel id has no effect.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "general_id")
                    .setContentTitle(data.containsKey("title") ? data.get("title") : "")
                    .setContentText(data.containsKey("message") ? data.get("message") : "")
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(data.containsKey("message") ? data.get("message") : ""))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setContentInfo(data.containsKey("title") ? data.get("title") : "")
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), getApplicationContext().getApplicationInfo().icon))
                    .setShowWhen(true)
                    .setSmallIcon(iconID);

            // Id 0 is fixed, so a later push overwrites this notification rather than adding a
            // second one.
            notificationManager.notify(0, mBuilder.build());
        }
        else
        {
            Notification.Builder mBuilder = new Notification.Builder(this, "general_id")
                    .setSmallIcon(iconID)
                    .setContentTitle(data.containsKey("title") ? data.get("title") : "")
                    .setStyle(new Notification.BigTextStyle().bigText(data.containsKey("message") ? data.get("message") : ""))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), getApplicationInfo().icon))
                    .setContentText(data.containsKey("message") ? data.get("message") : "")
                    .setContentIntent(pendingIntent)
                    .setShowWhen(true)
                    .setAutoCancel(true);

            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Calling createNotificationChannel again with the same id leaves an existing
            // channel's importance, lights and vibration as the user or first call set them.
            NotificationChannel notificationChannel = new NotificationChannel("general_id", "General", importance);
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // delay.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(notificationChannel);

            notificationManager.notify(0, mBuilder.build());
        }
    }
}
