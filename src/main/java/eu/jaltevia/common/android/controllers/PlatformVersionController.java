/*
 * Reports device and platform facts through static methods that each take a Context and answer on
 * their own, with no state shared between calls. The facts are tablet form factor, manufacturer,
 * model, OS release, language, notification state, advertising id, memory and battery. Most
 * numeric getters start from -1 and return it when the query throws, logging a line under TAG
 * instead of propagating. The advertising id is the one asynchronous value: it is fetched on a
 * worker thread and handed back on the main thread through CallbackExecutor rather than returned.
 */
package eu.jaltevia.common.android.controllers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import eu.jaltevia.common.android.CallbackExecutor;

import java.io.IOException;

public final class PlatformVersionController
{
	private final static String TAG = PlatformVersionController.class.getSimpleName();
	
	public static boolean isTablet(Context context, int smallestWidthMinInDp, boolean assumeIsTabletWhenNoPhoneIsPresent)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Uses the smaller side so the result does not depend on the current orientation.
		int minSide = Math.min(display.getWidth(), display.getHeight());

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Converts the dp threshold to pixels; for example 600 dp at density 2.0 gives 1200 px, so
		// a 1080x1920 display (smaller side 1080) is not a tablet by size.
		int thresholdInPixels = (int) (smallestWidthMinInDp * metrics.density);
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		boolean phoneNotPresent = (telephonyManager == null);
		
		// Either rule alone is enough: a missing telephony service counts only when the caller
		// opts in, and otherwise the size check decides.
		return (assumeIsTabletWhenNoPhoneIsPresent && phoneNotPresent) || minSide >= thresholdInPixels;
	}
	
	public static String getManufacturerName(Context context)
	{
		// Concatenating with an empty string always yields a String; a null field would become the
		// text "null".
		return "" + Build.MANUFACTURER;
	}
	
	public static String getModel(Context context)
	{
		return "" + Build.MODEL;
	}
	
	public static String getOSVersion(Context context)
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String getPhoneLocale(Context context)
	{
		String locale = "en";
		try
		{
			// Returns only the language part of the system locale, such as "en" or "de", without
			// the country; any failure keeps the "en" default.
			locale = Resources.getSystem().getConfiguration().locale.getLanguage();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Cannot get phone locale");
		}
		return locale;
	}

	public static int getPushNotificationsState(Context context)
	{
		PushNotificationsState notificationsState = PushNotificationsState.UNSUPPORTED;
		// Devices below KitKat report UNSUPPORTED (-1); newer ones report ENABLED (1) or DISABLED
		// (0) from the app-wide notification setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
			notificationsState = enabled ? PushNotificationsState.ENABLED : PushNotificationsState.DISABLED;
		}
		return notificationsState.getCode();
	}

	public static void obtainAdvertisingId(final Context context)
	{
		// The advertising id lookup blocks and the library rejects calls on the main thread, so
		// each call of this method starts a fresh thread.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				final String deviceId = getAdvertisingId(context);

				// Posting to the main looper makes the callback run on the UI thread; a null id is
				// sent as an empty string.
				Handler handler = new Handler(context.getMainLooper());

				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						CallbackExecutor.CallCSharpCallback("DeviceInfo:DeviceIdFound", deviceId == null ? "" : deviceId);
					}
				});

			}
		};
		thread.start();
	}
	
	/**
	 * Returns an empty string when any exception is thrown; getId itself may yield null, which
	 * obtainAdvertisingId turns into an empty string.
	 */
	private static String getAdvertisingId(Context context)
	{
		String advertisingId = "";
		try
		{
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (adInfo != null)
			{
				advertisingId = adInfo.getId();
			}
		}
		catch (IllegalStateException exception)
		{
			Log.e(TAG, String.valueOf(exception.getMessage()));
		}
		catch (GooglePlayServicesRepairableException exception)
		{
			Log.e(TAG, String.valueOf(exception.getMessage()));
		}
		catch (IOException exception)
		{
			Log.e(TAG, String.valueOf(exception.getMessage()));
		}
		catch (GooglePlayServicesNotAvailableException exception)
		{
			Log.e(TAG, String.valueOf(exception.getMessage()));
		}
		catch (Exception exception)
		{
			Log.e(TAG, String.valueOf(exception.getMessage()));
		}
		return advertisingId;
	}

	public static float getTotalMemory(Context context)
	{
		float totalMemoryInMb = -1.0f;

		try
		{
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// Divides bytes by 1048576 to give mebibytes, so 4294967296 bytes becomes 4096.0; -1
			// remains if the query fails.
			totalMemoryInMb = mi.totalMem / 1048576.0f;
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Cannot get total memory");
		}
		return totalMemoryInMb;
	}
	
	public static float getFreeMemory(Context context)
	{
		float freeMemoryInMb = -1.0f;
		try
		{
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// availMem is the memory the system reports as available, in the same MiB units as
			// getTotalMemory.
			freeMemoryInMb = mi.availMem / 1048576.0f;
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Cannot get free memory");
		}
		return freeMemoryInMb;
	}
	
	public static float getUsedMemory(Context context)
	{
		float usedMemoryInMb = -1.0f;
		try
		{
			// Measures this process's Java heap from Runtime rather than device memory: used is
			// the allocated heap minus its free part, so 64 MiB total and 16 MiB free give 48.0.
			Runtime runtime = Runtime.getRuntime();
			long freeSize = runtime.freeMemory();
			long totalSize = runtime.totalMemory();
			long usedSize = totalSize - freeSize;
			usedMemoryInMb = usedSize / 1048576.0f;

		}
		catch (Exception ex)
		{
			Log.e(TAG, "Cannot get used memory");
		}
		return usedMemoryInMb;
	}
	
	public static float getBatteryLevel(Context context)
	{
		float batteryLevel = -1.0f;
		try
		{
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Registering a null receiver for the sticky battery broadcast only returns the last
			// battery intent and keeps no registration.
			Intent batteryStatus = context.registerReceiver(null, ifilter);
			if (batteryStatus != null)
			{
				int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// Only compute the level when both extras are present.
				if (level != -1 && scale != -1)
				{
					// Scales to a percentage: level 45 of scale 100 gives 45.0, and level 3 of
					// scale 5 gives 60.0.
					batteryLevel = ((float) level / scale) * 100.0f;
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Cannot get battery level");
		}
		return batteryLevel;
	}

	public static int getBatteryStatus(Context context)
	{
		int status = -1;
		try
		{
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			Intent batteryIntent = context.registerReceiver(null, intentFilter);
			if (batteryIntent != null)
			{
				// Returns the raw status code from the battery intent, or -1 when the intent or
				// the extra is absent or the call throws.
				status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Cannot get battery status");
		}
		return status;
	}

	// hide utility class
	private PlatformVersionController()
	{
	}

	/**
	 * Maps notification availability to the integer codes that getPushNotificationsState returns
	 * to callers.
	 */
	public enum PushNotificationsState
	{
		UNSUPPORTED(-1),
		DISABLED(0),
		ENABLED(1);

		PushNotificationsState(int code)
		{
			this.code = code;
		}

		private int code;

		public int getCode()
		{
			return code;
		}
	}
}
