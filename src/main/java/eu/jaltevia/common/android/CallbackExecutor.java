/*
 * Splits a callback at its first colon and passes the object name, the method name and the
 * parameter to UnitySendMessage.
 */
package eu.jaltevia.common.android;

import com.unity3d.player.UnityPlayer;

/**
 * Sends a result to the game. The callback names a game object and its method as "Object:Method".
 */
public final class CallbackExecutor
{
	public static void CallCSharpCallback(String callback, String parameter)
	{
		// "Ads:onUnityAdsReady" splits into "Ads" and "onUnityAdsReady"; without a colon indexOf
		// gives -1 and substring throws.
		int separator = callback.indexOf(':');
		UnityPlayer.UnitySendMessage(callback.substring(0, separator), callback.substring(separator + 1), parameter);
	}

	// hide utility class
	private CallbackExecutor()
	{
	}
}
