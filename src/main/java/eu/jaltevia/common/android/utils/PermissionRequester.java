/*
 * Bridges Unity requests to Android runtime permissions, mapping integer codes 0 and 1 to
 * permission names and sending outcomes as strings to a fixed Unity game object through
 * UnitySendMessage. Rationale checks and permission results reach fragments, so each request adds
 * a headless fragment to the activity's FragmentManager. The fragment does its work in onStart,
 * reports to Unity and then removes itself. A static counter shared by grantPermission and
 * goToSettings hands out request codes, so each fragment can tell its own result apart.
 */
package eu.jaltevia.common.android.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionRequester {

    private static final String TAG = PermissionRequester.class.getSimpleName();
    private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
    private static final String PERMISSION_DENIED = "PERMISSION_DENIED";

    private static final String UNITY_CALLBACK_GAMEOBJECT_NAME = "Jaltevia.Util.PermissionRequester";
    private static final String UNITY_PERSMISSION_REQUEST_CALLBACK_METHOD_NAME = "PermissionResponse";
    private static final String UNITY_PERSMISSION_ASKED_BEFORE_CALLBACK_METHOD_NAME = "ShouldShowContextResponse";

    public static PermissionRequester getInstance() {
        return instance;
    }
    private static PermissionRequester instance = new PermissionRequester();

    /**
     * Advanced on every settings launch and on every runtime request that gets past the early
     * grant checks.
     */
    private static int PermissionRequestCode = 0;

    public void permissionAskedBefore(final Activity activity, final int permissionCode)
    {
        final FragmentManager fragmentManager = activity.getFragmentManager();

        // create fragment to run permission request
        Fragment fragment = new Fragment()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                try
                {
                    String permission = getPermissionStringFromEnumInt(permissionCode);
                    // True only after the user has denied the permission without choosing not to
                    // be asked again; before any request it is false.
                    final boolean result = shouldShowRequestPermissionRationale(permission);
                    UnityPlayer.UnitySendMessage(
                            UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_PERSMISSION_ASKED_BEFORE_CALLBACK_METHOD_NAME,
                            Boolean.valueOf(result).toString()
                    );

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(this);
                    transaction.commit();
                }
                catch (Exception ex)
                {
                    Log.w(TAG, String.format("Unable to request permission: %s", ex.getMessage()));
                }
            }
        };

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Container id 0 adds the fragment without a view, so it exists only for its lifecycle
        // callbacks.
        transaction.add(0, fragment);
        transaction.commit();
    }

    public void goToSettings(Activity activity)
    {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // Opens the system details page for this app's package, using and advancing the shared
        // request code.
        activity.startActivityForResult(myAppSettings, PermissionRequestCode ++);
    }

    private String getPermissionStringFromEnumInt(int permissionEnum) throws Exception{
        String permission;
        // Only 0 and 1 are known; any other value throws, and callers turn that into a denial or
        // false.
        switch (permissionEnum) {
            case 0:
                permission = "android.permission.READ_PHONE_STATE";
                break;
            case 1:
                permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                break;
            default:
                Log.e(TAG, "Error. Unknown permissionEnum " + permissionEnum);
                throw new Exception(String.format("Error. Unknown permissionEnum %d", permissionEnum));
        }
        return permission;
    }

    public void grantPermission(final Activity activity, int permissionEnum)
    {
        final String permission;
        try
        {
            permission = getPermissionStringFromEnumInt(permissionEnum);
            // Below Android 6.0 permissions are granted at install time, so success is reported
            // without checking.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                UnityPlayer.UnitySendMessage(
                        UNITY_CALLBACK_GAMEOBJECT_NAME,
                        UNITY_PERSMISSION_REQUEST_CALLBACK_METHOD_NAME,
                        PERMISSION_GRANTED);
                return;
            }

            // Captured as a final local so the fragment below can compare it with the code passed
            // to its result callback.
            final int PERMISSIONS_REQUEST_CODE = PermissionRequestCode++;

            int permissionCheck = activity.checkCallingOrSelfPermission(permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            {
                UnityPlayer.UnitySendMessage(
                        UNITY_CALLBACK_GAMEOBJECT_NAME,
                        UNITY_PERSMISSION_REQUEST_CALLBACK_METHOD_NAME,
                        PERMISSION_GRANTED);
                return;
            }

            final FragmentManager fragmentManager = activity.getFragmentManager();

            // create fragment to run permission request
            Fragment fragment = new Fragment()
            {
                @Override
                public void onStart()
                {
                    super.onStart();

                    requestPermissions(new String[] {permission}, PERMISSIONS_REQUEST_CODE);
                }

                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
                {
                    // Results for other request codes are ignored, so only the matching fragment
                    // reports and removes itself.
                    if (requestCode != PERMISSIONS_REQUEST_CODE)
                    {
                        return;
                    }

                    UnityPlayer.UnitySendMessage(
                            UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_PERSMISSION_REQUEST_CALLBACK_METHOD_NAME,
                            ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) ? PERMISSION_GRANTED : PERMISSION_DENIED);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(this);
                    transaction.commit();
                }
            };

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(0, fragment);
            transaction.commit();
        }
        catch (Exception ex)
        {
            Log.w(TAG, String.format("Unable to request permission: %s", ex.getMessage()));
            // An unknown permission code also lands here, so Unity still receives an answer even
            // though no request was made.
            UnityPlayer.UnitySendMessage(
                    UNITY_CALLBACK_GAMEOBJECT_NAME,
                    UNITY_PERSMISSION_REQUEST_CALLBACK_METHOD_NAME,
                    PERMISSION_DENIED);
        }
    }

    public boolean isPermissionGranted(final Activity activity, int permissionEnum)
    {
        try
        {
            String permission = getPermissionStringFromEnumInt(permissionEnum);
            int permissionCheck = activity.checkCallingOrSelfPermission(permission);
            // Returns false both when the permission is not held and when the code is unknown.
            if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }

        }
        catch (Exception ex)
        {
            Log.w(TAG, String.format("Unable to check permission: %s", ex.getMessage()));
        }
        return false;
    }
}
