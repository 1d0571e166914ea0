// Stand-in for the Unity engine's player: no engine runs here. It keeps the activity the player
// was created for and logs each message sent to the game (tag "Unity") instead of delivering it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }

    /**
     * Only logs, unlike Unity, which shuts the player down.
     */
    public void quit() {
        Log.i("Unity", "player quit");
    }
}
