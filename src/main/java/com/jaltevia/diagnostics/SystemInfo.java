/*
 * Caches process memory and battery readings in static fields and exposes them through static
 * getters. Initialize must run before any other call. It stores the context and this process's id,
 * which the memory queries need. It also registers a receiver for the sticky battery-changed
 * broadcast and applies that broadcast's current value at once. GetMemoryInfo queries fresh
 * figures on each call, while CacheMemoryInfo stores the same figures plus the system's available
 * memory for the getters to return.
 */
package com.jaltevia.diagnostics;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;
import android.util.Log;

public class SystemInfo
{
    /**
     * Feeds every later ACTION_BATTERY_CHANGED broadcast into UpdateBatteryStatus, so the battery
     * fields follow the device without polling.
     */
    private static class BatteryStatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            UpdateBatteryStatus(intent);
        }
    }

    private static Context context;
    private static int pid;

    private static int   nativeMemory;
    private static int   dalvikMemory;
    private static int   otherMemory;
    private static int   totalMemory;

    private static long  freeMemory;

    private static int   batteryStatus;
    private static float batteryLevel;

    public static void Initialize(Context context)
    {
        SystemInfo.context   = context;
        pid                  = android.os.Process.myPid();

        IntentFilter filter      = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Because the battery broadcast is sticky, registerReceiver returns its latest intent,
        // which gives the battery fields a value before any change occurs.
        Intent       batteryInfo = SystemInfo.context.registerReceiver(new BatteryStatusReceiver(), filter);

        SystemInfo.UpdateBatteryStatus(batteryInfo);
    }

    public static int[] GetMemoryInfo()
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // One pid is passed, so index 0 of the result holds this process.
        Debug.MemoryInfo[] memInfoArray = activityManager.getProcessMemoryInfo(new int[]{pid});

        // Values are PSS in kilobytes, ordered native, dalvik, other, total; callers index the
        // array by this order.
        return new int[] {
                memInfoArray[0].nativePss,
                memInfoArray[0].dalvikPss,
                memInfoArray[0].otherPss,
                memInfoArray[0].getTotalPss()
        };
    }

    /** Cached memory info */

    public static void CacheMemoryInfo()
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        Debug.MemoryInfo[] memInfoArray = activityManager.getProcessMemoryInfo(new int[]{pid});

        SystemInfo.nativeMemory  = memInfoArray[0].nativePss;
        SystemInfo.dalvikMemory  = memInfoArray[0].dalvikPss;
        SystemInfo.otherMemory   = memInfoArray[0].otherPss;
        SystemInfo.totalMemory   = memInfoArray[0].getTotalPss();

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);

        // availMem is the system-wide available memory in bytes, unlike the per-process kilobyte
        // figures above.
        SystemInfo.freeMemory = memInfo.availMem;
    }

    /** Battery info */

    public static void UpdateBatteryStatus(Intent batteryInfo)
    {
        int   status = batteryInfo.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
        // The level is a fraction of the scale; for example, level 45 and scale 100 give 0.45. If
        // both extras are absent, -1 / -1 yields 1.0.
        float level  = (float) batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL,-1) /
                batteryInfo.getIntExtra(BatteryManager.EXTRA_SCALE,-1);

        // The fields start at 0, so the first reading with a nonzero status or level is logged;
        // unchanged broadcasts are not logged.
        if (status != SystemInfo.batteryStatus || level != SystemInfo.batteryLevel)
        {
            SystemInfo.batteryStatus = status;
            SystemInfo.batteryLevel  = level;
            Log.d("BTRY", "Battery status changed " + SystemInfo.batteryLevel + " " + SystemInfo.batteryStatus);
        }
    }

    public static int   GetNativeMemory() { return SystemInfo.nativeMemory; }
    public static int   GetDalvikMemory() { return SystemInfo.dalvikMemory; }
    public static int   GetOtherMemory()  { return SystemInfo.otherMemory; }
    public static int   GetTotalMemory()  { return SystemInfo.totalMemory; }
    public static long  GetFreeMemory()   { return SystemInfo.freeMemory; }
    public static int   GetBatteryStatus(){ return SystemInfo.batteryStatus; }
    public static float GetBatteryLevel() { return SystemInfo.batteryLevel; }
}
