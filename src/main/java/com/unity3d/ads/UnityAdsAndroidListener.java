/*
 * Relays Unity Ads SDK callbacks to a named Unity game object through UnitySendMessage. Only the
 * first initialize call creates the single instance and registers it with UnityAds, and each later
 * call just retargets the game object id. Callbacks are dropped while the id is null.
 */
package com.unity3d.ads;

import com.unity3d.player.UnityPlayer;

class UnityAdsAndroidListener implements IUnityAdsListener {
    private static UnityAdsAndroidListener s_Instance = null;
    private String m_GameObjectId;

    public static void initialize(String gameObjectId) {
        if (s_Instance == null) {
            s_Instance = new UnityAdsAndroidListener();
            UnityAds.addListener(s_Instance);
        }

        // Runs on every call, so the most recent gameObjectId receives all later callbacks.
        s_Instance.m_GameObjectId = gameObjectId;
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        if (this.m_GameObjectId != null) {
            UnityPlayer.UnitySendMessage(this.m_GameObjectId, "onUnityAdsReady", placementId);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (this.m_GameObjectId != null) {
            UnityPlayer.UnitySendMessage(this.m_GameObjectId, "onUnityAdsStart", placementId);
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (this.m_GameObjectId != null) {
            // Both values travel as one string joined by ';', with the finish state given as its
            // enum ordinal, so reordering FinishState changes the numbers the receiver sees.
            UnityPlayer.UnitySendMessage(this.m_GameObjectId, "onUnityAdsFinish", placementId + ";" + finishState.ordinal());
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        if (this.m_GameObjectId != null) {
            UnityPlayer.UnitySendMessage(this.m_GameObjectId, "onUnityAdsError", error.toString() + ": " + message);
        }
    }
}
