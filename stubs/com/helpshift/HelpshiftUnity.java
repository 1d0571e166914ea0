// Stand-in for the support SDK's Unity bridge (not served): it logs the push it is handed.
package com.helpshift;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class HelpshiftUnity {
    /**
     * Only logs, unlike the SDK, which handles the push.
     */
    public static void handlePush(Context context, Map<String, String> data) {
        Log.i("Helpshift", "handlePush " + data);
    }
}
