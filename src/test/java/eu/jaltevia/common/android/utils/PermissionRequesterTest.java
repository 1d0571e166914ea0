/*
 * Drives PermissionRequester through the game activity with Robolectric's permission shadows and
 * reads its answers as messages to the Jaltevia.Util.PermissionRequester game object. Permissions
 * are chosen by index: 0 stands for READ_PHONE_STATE and 1 for one not granted by default. An
 * unknown index such as 7 counts as not granted and is denied without asking. A permission already
 * held is answered at once; otherwise the answer waits for the platform permission dialog, which
 * the answer helper plays back.
 */
package eu.jaltevia.common.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import eu.jaltevia.common.MainPlayerNativeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private final ActivityController<MainPlayerNativeActivity> game = Robolectric.buildActivity(MainPlayerNativeActivity.class).setup();
    private final Activity activity = game.get();
    private final PermissionRequester requester = PermissionRequester.getInstance();

    @After
    public void closeGame() {
        game.close();
    }

    private static List<String> sentToGame() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList();
    }

    @Test
    public void grantedPermissionIsAnsweredAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // The permission is already held, so PERMISSION_GRANTED is sent without any request or
        // looper run.
        requester.grantPermission(activity, 0);

        assertEquals(List.of("Jaltevia.Util.PermissionRequester.PermissionResponse: PERMISSION_GRANTED"), sentToGame());
        assertTrue(requester.isPermissionGranted(activity, 0));
        assertFalse(requester.isPermissionGranted(activity, 1));
        assertFalse(requester.isPermissionGranted(activity, 7));
    }

    /**
     * Plays the user's choice. It runs the main looper so the pending request starts, then returns
     * the requested names with one result through the platform's request-permission extras, which
     * the activity turns into a permission result.
     */
    private void answer(int result) {
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void requestedPermissionIsAnsweredAfterTheUserChooses() {
        requester.grantPermission(activity, 1);
        // Nothing goes to the game until the user answers.
        assertEquals(List.of(), sentToGame());
        answer(PackageManager.PERMISSION_GRANTED);

        requester.grantPermission(activity, 0);
        answer(PackageManager.PERMISSION_DENIED);

        // Index 7 names no known permission, so the denial is sent without a dialog or an answer
        // step.
        requester.grantPermission(activity, 7);

        assertEquals(List.of(
                "Jaltevia.Util.PermissionRequester.PermissionResponse: PERMISSION_GRANTED",
                "Jaltevia.Util.PermissionRequester.PermissionResponse: PERMISSION_DENIED",
                "Jaltevia.Util.PermissionRequester.PermissionResponse: PERMISSION_DENIED"), sentToGame());
    }

    @Test
    public void askedBeforeAnswersWhetherToShowTheRationale() {
        // Only READ_PHONE_STATE, index 0, is set to show a rationale, so index 1 answers false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);

        requester.permissionAskedBefore(activity, 0);
        requester.permissionAskedBefore(activity, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(
                "Jaltevia.Util.PermissionRequester.ShouldShowContextResponse: true",
                "Jaltevia.Util.PermissionRequester.ShouldShowContextResponse: false"), sentToGame());
    }

    @Test
    public void goToSettingsOpensTheAppDetails() {
        requester.goToSettings(activity);

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package: URI naming the app's own package.
        assertEquals(Uri.parse("package:com.welbenix.ted"), settings.getData());
    }
}
