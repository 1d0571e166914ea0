/*
 * Flips device state through Robolectric shadows and checks that DeviceInfo's static queries
 * follow it. SIM presence comes from the telephony SIM state, the SD card from the external
 * storage state, Wi-Fi from the connectivity manager's Wi-Fi NetworkInfo, and the GL ES version
 * from the device configuration. Each value is read right after its change, so these queries are
 * answered live on every call, not cached once.
 */
package eu.jaltevia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final ActivityController<MainPlayerNativeActivity> game = Robolectric.buildActivity(MainPlayerNativeActivity.class).setup();
    private final Context device = game.get().getApplicationContext();

    @After
    public void closeGame() {
        game.close();
    }

    /**
     * Registers a Wi-Fi NetworkInfo, available with subtype 0, whose detailed state is CONNECTED
     * for CONNECTED and DISCONNECTED for any other state.
     */
    private void wifi(NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf((ConnectivityManager) device.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void valuesFollowTheDeviceState() {
        TelephonyManager telephony = (TelephonyManager) device.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(DeviceInfo.hasSimCard());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(DeviceInfo.hasSimCard());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(DeviceInfo.hasSDCard());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // Only a writable mount counts, so MEDIA_MOUNTED_READ_ONLY reports no card.
        assertFalse(DeviceInfo.hasSDCard());

        wifi(NetworkInfo.State.CONNECTED);
        assertTrue(DeviceInfo.isOnWifi());
        wifi(NetworkInfo.State.DISCONNECTED);
        assertFalse(DeviceInfo.isOnWifi());

        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
        // so 0x00030002 is GL ES 3.2, returned unchanged.
        gl.reqGlEsVersion = 0x00030002;
        shadowOf((ActivityManager) device.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        assertEquals(0x00030002, DeviceInfo.eglVersion());
        // Matches the SDK level Robolectric runs this test under.
        assertEquals(35, DeviceInfo.androidVersionCode());
    }
}
