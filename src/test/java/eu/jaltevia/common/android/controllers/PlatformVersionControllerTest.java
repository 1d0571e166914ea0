/*
 * Checks PlatformVersionController's static helpers against a set-up game activity. They cover
 * tablet detection by screen size, memory in mebibytes from ActivityManager.MemoryInfo, battery
 * from the sticky ACTION_BATTERY_CHANGED intent, and the notification setting as 0 or 1. The
 * advertising id arrives later, as a message to the game that goes through the main looper.
 */
package eu.jaltevia.common.android.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

import eu.jaltevia.common.MainPlayerNativeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformVersionControllerTest {
    private final ActivityController<MainPlayerNativeActivity> game = Robolectric.buildActivity(MainPlayerNativeActivity.class).setup();
    private final Context context = UnityPlayer.currentActivity;

    @After
    public void closeGame() {
        game.close();
    }

    @Test
    public void tabletIsToldByTheShorterScreenSide() {
        // Robolectric's default screen is narrower than 600dp on its shorter side, so this is
        // false.
        assertFalse(PlatformVersionController.isTablet(context, 600, false));

        // 800dp is the shorter side of a 1280 by 800 screen and reaches the 600 threshold.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        assertTrue(PlatformVersionController.isTablet(context, 600, false));
    }

    @Test
    public void memoryIsGivenInMebibytes() {
        ActivityManager.MemoryInfo device = new ActivityManager.MemoryInfo();
        // 2048L << 20 = 2147483648 bytes; getting 2048f back means the byte count is divided by
        // 2^20 = 1048576.
        device.totalMem = 2048L << 20;
        device.availMem = 512L << 20;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(device);

        assertEquals(2048f, PlatformVersionController.getTotalMemory(context), 0f);
        assertEquals(512f, PlatformVersionController.getFreeMemory(context), 0f);
        // Only a positive value is checked here.
        assertTrue(PlatformVersionController.getUsedMemory(context) > 0f);
    }

    @Test
    public void batteryIsGivenInPercentOrMinusOneWithoutBatteryIntent() {
        // No battery intent has been sent yet, so both calls report -1.
        assertEquals(-1f, PlatformVersionController.getBatteryLevel(context), 0f);
        assertEquals(-1, PlatformVersionController.getBatteryStatus(context));

        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        // A level of 45 on a scale of 50 is reported as 90 percent.
        assertEquals(90f, PlatformVersionController.getBatteryLevel(context), 0.001f);
        assertEquals(BatteryManager.BATTERY_STATUS_FULL, PlatformVersionController.getBatteryStatus(context));
    }

    @Test
    public void pushNotificationsStateFollowsTheUsersChoice() {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        // Disabled notifications give 0, and enabled ones give 1.
        assertEquals(0, PlatformVersionController.getPushNotificationsState(context));
        shadowOf(notifications).setNotificationsEnabled(true);
        assertEquals(1, PlatformVersionController.getPushNotificationsState(context));
    }

    @Test
    public void advertisingIdReachesTheGameOnTheMainLooper() throws InterruptedException {
        // The id is fetched off the main thread, and its result reaches the game only once posted
        // work runs on the main looper.
        PlatformVersionController.obtainAdvertisingId(context);

        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper on
        // each pass until a Unity message shows up.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one message is expected, to DeviceInfo.DeviceIdFound.
        assertEquals(List.of("DeviceInfo.DeviceIdFound: "), ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList());
    }
}
