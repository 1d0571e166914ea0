/*
 * Checks that UnityAdsAndroidListener registers one listener with UnityAds and forwards each ad
 * callback as a message to the named game object. The Unity log tag records each message as
 * Object.method: payload.
 */
package com.unity3d.ads;

import static org.junit.Assert.assertEquals;

import eu.jaltevia.common.MainPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsAndroidListenerTest {
    @Test
    public void adEventsReachTheLatestGameObject() {
        // Try-with-resources closes the activity even when an assertion fails.
        try (ActivityController<MainPlayerNativeActivity> game = Robolectric.buildActivity(MainPlayerNativeActivity.class).setup()) {
            UnityAdsAndroidListener.initialize("Ads");
            // Keeps the first listener object; the later asserts show that a second initialize
            // reuses it and retargets its messages.
            IUnityAdsListener ads = UnityAds.getListeners().get(0);

            ads.onUnityAdsReady("video");
            ads.onUnityAdsStart("video");
            // The finish state travels as a number after a semicolon: COMPLETED as 2 here, SKIPPED
            // as 1 below.
            ads.onUnityAdsFinish("video", UnityAds.FinishState.COMPLETED);
            ads.onUnityAdsError(UnityAds.UnityAdsError.VIDEO_PLAYER_ERROR, "no codec");

            UnityAdsAndroidListener.initialize("Rewards");
            assertEquals(1, UnityAds.getListeners().size());
            ads.onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);

            assertEquals(List.of(
                    "Ads.onUnityAdsReady: video",
                    "Ads.onUnityAdsStart: video",
                    "Ads.onUnityAdsFinish: video;2",
                    "Ads.onUnityAdsError: VIDEO_PLAYER_ERROR: no codec",
                    "Rewards.onUnityAdsFinish: video;1"), ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList());
        }
    }
}
