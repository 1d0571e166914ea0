// Stand-in for the ad SDK (not served): it only keeps the registered listeners, so that a caller
// can play the ad service's part through getListeners().
package com.unity3d.ads;

import java.util.ArrayList;
import java.util.List;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, SHOW_ERROR, INTERNAL_ERROR }

    private static final List<IUnityAdsListener> listeners = new ArrayList<>();

    private UnityAds() {
    }

    /**
     * Only stores the listener; unlike the SDK, nothing here ever calls it.
     */
    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static List<IUnityAdsListener> getListeners() {
        return listeners;
    }
}
