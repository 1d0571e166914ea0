/*
 * Checks SystemInfo's battery and memory figures against state set through Robolectric. Battery
 * values come from the sticky ACTION_BATTERY_CHANGED intent present at Initialize and then follow
 * later broadcasts, so Initialize keeps a receiver registered. Memory figures combine the process
 * PSS values that the nested shadow supplies with the device's available memory set on the
 * ActivityManager shadow. Each test sends a sticky battery intent before calling Initialize.
 */
package com.jaltevia.diagnostics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Debug;

import com.unity3d.player.UnityPlayer;

import eu.jaltevia.common.MainPlayerNativeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemInfoTest.ShadowProcessMemory.class)
public class SystemInfoTest {
    /** Plays the device's part for the process memory figures, which Robolectric leaves empty. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        /**
         * Returns the same single entry for any pid array: native, dalvik and other PSS of 1000,
         * 2000 and 300 kB, which the memory test expects to total 3300.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.nativePss = 1000;
            info.dalvikPss = 2000;
            info.otherPss = 300;
            return new Debug.MemoryInfo[] {info};
        }
    }

    private final ActivityController<MainPlayerNativeActivity> game = Robolectric.buildActivity(MainPlayerNativeActivity.class).setup();
    /**
     * Read after game is set up, since field initializers run in order and setup is what makes the
     * activity UnityPlayer.currentActivity.
     */
    private final Context context = UnityPlayer.currentActivity;

    @After
    public void closeGame() {
        game.close();
    }

    private static Intent battery(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void batteryFollowsStickyIntentThenLaterBroadcasts() {
        context.sendStickyBroadcast(battery(45, 100, BatteryManager.BATTERY_STATUS_CHARGING));
        SystemInfo.Initialize(context);
        // A level of 45 on a scale of 100 gives 0.45.
        assertEquals(0.45f, SystemInfo.GetBatteryLevel(), 0.0001f);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, SystemInfo.GetBatteryStatus());

        context.sendBroadcast(battery(30, 60, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // A plain broadcast reaches the registered receiver only once the main looper runs; 30 on
        // a scale of 60 then gives 0.5.
        ShadowLooper.idleMainLooper();
        assertEquals(0.5f, SystemInfo.GetBatteryLevel(), 0.0001f);
        assertEquals(BatteryManager.BATTERY_STATUS_DISCHARGING, SystemInfo.GetBatteryStatus());
    }

    @Test
    public void memoryFiguresComeFromProcessAndDevice() {
        ActivityManager.MemoryInfo device = new ActivityManager.MemoryInfo();
        device.availMem = 512L << 20;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(device);
        // Sent so that Initialize finds a battery intent, as in the first test; scale 1 keeps the
        // level valid.
        context.sendStickyBroadcast(battery(1, 1, BatteryManager.BATTERY_STATUS_FULL));
        SystemInfo.Initialize(context);

        assertArrayEquals(new int[] {1000, 2000, 300, 3300}, SystemInfo.GetMemoryInfo());
        // The getters are checked after CacheMemoryInfo; free memory is 512L << 20 = 536870912
        // bytes, as set on the device.
        SystemInfo.CacheMemoryInfo();
        assertArrayEquals(new long[] {1000, 2000, 300, 3300, 512L << 20}, new long[] {SystemInfo.GetNativeMemory(),
                SystemInfo.GetDalvikMemory(), SystemInfo.GetOtherMemory(), SystemInfo.GetTotalMemory(), SystemInfo.GetFreeMemory()});
    }
}
