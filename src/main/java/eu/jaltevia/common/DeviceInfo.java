/*
 * Static device queries meant to be called from Unity. The methods that need a Context take the
 * application context of UnityPlayer.currentActivity, so they require a Unity activity to exist.
 * When a system service is unavailable, each returns a fixed fallback: hasSimCard reports true,
 * isOnWifi false and eglVersion 0.
 */
package eu.jaltevia.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

public class DeviceInfo {

    public static int androidVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String manufacturer() {
        return Build.MANUFACTURER;
    }

    public static boolean hasSimCard() {
        Context cxt = UnityPlayer.currentActivity.getApplicationContext();
        TelephonyManager telMgr = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as having a SIM. Otherwise every state except ABSENT,
        // including unknown or locked, counts as present.
        return telMgr == null ? true : TelephonyManager.SIM_STATE_ABSENT != telMgr.getSimState();
    }

    public static boolean hasSDCard() {
        // Only a read-write mount passes; MEDIA_MOUNTED_READ_ONLY is a different string and yields
        // false.
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    /**
     * Returns true if the Wi-Fi network is connected
     */
    public static boolean isOnWifi() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo mWifi = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mWifi != null) {
                // Reports the Wi-Fi connection alone, so a device on mobile data while Wi-Fi is
                // disconnected returns false.
                return mWifi.isConnected();
            }
        }

        return false;
    }

    /** Returns the device's supported OpenGL ES version, or 0 if unavailable */
    public static int eglVersion() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            ConfigurationInfo ci = manager.getDeviceConfigurationInfo();
            if (ci != null) {
                // reqGlEsVersion packs the major version in the upper 16 bits and the minor
                // version in the lower 16; for example, 0x30002 means 3.2.
                return ci.reqGlEsVersion;
            }
        }

        return 0;
    }
}
