/*
 * Reads how the current Unity activity was launched: a screen path that is reported once per
 * launch intent, and query parameters from the intent's data URI. The path comes from a
 * "SCREEN_KEY" extra first, then from the data URI's host plus path. getActivationParam ignores
 * the consumed flag and gives the same answer on every call.
 */
package eu.jaltevia.common.android.utils;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class DeepLinkController {
    public static final String DEEPLINK_CONSUMED_KEY = "DEEPLINK_CONSUMED_KEY";

    public static DeepLinkController getInstance() {
        return instance;
    }
    private static DeepLinkController instance = new DeepLinkController();

    public String getActivationPath()
    {
        Intent currentIntent = UnityPlayer.currentActivity.getIntent();

        final boolean deepLinkAlreadyReported = currentIntent.getBooleanExtra(DEEPLINK_CONSUMED_KEY, false);
        if (deepLinkAlreadyReported)
        {
            return "";
        }

        // Marking the intent before computing the result means later calls return "" even when
        // this call finds nothing.
        currentIntent.putExtra(DEEPLINK_CONSUMED_KEY, true);

        String screenPath = currentIntent.getStringExtra("SCREEN_KEY");
        if (screenPath != null && !screenPath.isEmpty())
        {
            return screenPath;
        }

        Uri activationData = currentIntent.getData();

        if (activationData == null)
        {
            return "";
        }
        String host = activationData.getHost();
        String path = activationData.getPath();
        if (host != null)
        {
            if (path != null)
            {
                // For example, a URI with host "shop" and path "/item/5" yields "shop/item/5".
                return host + path;
            }
            return host;
        }
        else
        {
            return "";
        }
    }

    public String getActivationParam(String paramKey)
    {
        Intent currentIntent = UnityPlayer.currentActivity.getIntent();

        Uri activationData = currentIntent.getData();

        String parameter = null;
        if (activationData != null)
        {
            parameter = activationData.getQueryParameter(paramKey);
        }
        return (parameter != null) ? parameter : "";
    }
}
