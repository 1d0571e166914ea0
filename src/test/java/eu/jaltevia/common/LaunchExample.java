/*
 * Prints instead of asserting, so its output is what matters and no value can make it fail.
 */
package eu.jaltevia.common;

import android.content.Intent;
import android.net.Uri;

import eu.jaltevia.common.android.utils.DeepLinkController;
import eu.jaltevia.common.android.utils.UtmController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Android's part and launches the game activity with the deep link given as
 * -Dlink, then asks what the game's scripts ask. Every message sent to Unity is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void launch() {
        // Routes Robolectric's log, including the messages logged under the Unity tag, to standard
        // output.
        ShadowLog.stream = System.out;
        // Falls back to a link with one UTM field and one plain parameter when -Dlink is not set.
        Uri link = Uri.parse(System.getProperty("link", "ted://shop/item?utm_source=mail&gift=7"));
        Intent launch = new Intent(Intent.ACTION_VIEW, link);
        try (ActivityController<MainPlayerNativeActivity> game = Robolectric.buildActivity(MainPlayerNativeActivity.class, launch).setup()) {
            // The path is handed out once per intent, so this read consumes it; for the default
            // link it prints shop/item.
            System.out.println("activation path: " + DeepLinkController.getInstance().getActivationPath());
            System.out.println("UTM info: " + UtmController.getInstance().getParametersInfo(game.get()));
        }
    }
}
