/*
 * Launches the game with deep links and reads them back through the DeepLinkController singleton.
 * The activation path, the link's host plus its path, is handed out once per intent, while named
 * parameters stay readable. A SCREEN_KEY extra takes the path's place, and a new intent replaces
 * both the path and the parameters.
 */
package eu.jaltevia.common.android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import eu.jaltevia.common.MainPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkControllerTest {
    private final DeepLinkController links = DeepLinkController.getInstance();

    private static ActivityController<MainPlayerNativeActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainPlayerNativeActivity.class, intent).setup();
    }

    @Test
    public void activationPathIsGivenOncePerIntentAndParamsAlways() {
        try (ActivityController<MainPlayerNativeActivity> game = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ted://shop/item?gift=7")))) {
            assertEquals("shop/item", links.getActivationPath());
            // A second read for the same intent gives an empty path.
            assertEquals("", links.getActivationPath());
            assertEquals("7", links.getActivationParam("gift"));
            // A missing parameter gives an empty string, not null.
            assertEquals("", links.getActivationParam("coins"));
        }
    }

    @Test
    public void screenKeyWinsAndNewIntentBringsItsOwnLink() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("ted://shop/item")).putExtra("SCREEN_KEY", "profile");
        try (ActivityController<MainPlayerNativeActivity> game = launch(launch)) {
            assertEquals("profile", links.getActivationPath());

            game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ted://event")));
            assertEquals("event", links.getActivationPath());
            assertEquals("", links.getActivationParam("gift"));
        }
    }
}
