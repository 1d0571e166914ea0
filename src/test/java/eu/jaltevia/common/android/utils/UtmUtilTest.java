/*
 * Checks how UtmUtil reads campaign fields from a launch intent, stores them in the preferences
 * file and hands them back. It also checks how UtmController turns those fields into JSON for the
 * game and clears them.
 */
package eu.jaltevia.common.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import eu.jaltevia.common.MainPlayerNativeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UtmUtilTest {
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);

    @Test
    public void launchLinkReachesGameAsJsonUntilCleaned() throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("ted://shop?fb_source=bookmark&ref=menu&viral_id=123"));
        try (ActivityController<MainPlayerNativeActivity> game = Robolectric.buildActivity(MainPlayerNativeActivity.class, launch).setup()) {
            UtmController utm = UtmController.getInstance();

            JSONObject info = new JSONObject(utm.getParametersInfo(game.get()));
            assertEquals("Facebook", info.getString("utm_source"));
            assertEquals("menu", info.getString("utm_medium"));
            assertEquals("bookmark", info.getString("utm_campaign"));
            assertEquals("123", info.get("viral_id"));

            // Cleaning resets the three names to empty strings and viral_id to "0".
            utm.cleanUtmParameters(game.get());
            assertEquals("{\"utm_source\":\"\",\"utm_medium\":\"\",\"utm_campaign\":\"\",\"viral_id\":\"0\"}", utm.getParametersInfo(game.get()));
        }
    }

    private String saved(Intent intent) {
        // commit writes synchronously, so no field from the previous case leaks into this one.
        preferences.edit().clear().commit();
        UtmUtil.saveUtmParameters(preferences, intent);
        UtmUtil.UtmParameters params = UtmUtil.getUtmParameters(preferences);
        return params.utmSource + "/" + params.utmMedium + "/" + params.utmCampaign + "/" + params.utmViralId;
    }

    private String saved(String query) {
        return saved(new Intent(Intent.ACTION_VIEW, Uri.parse("ted://shop?" + query)));
    }

    @Test
    public void sourcesFollowTheirPrecedenceAndUtmOverridesEachField() {
        // fb_source gives the source Facebook and the campaign bookmark, and fb_ref beats ref for
        // the medium.
        assertEquals("Facebook/feed/bookmark/0", saved("fb_source=bookmark&fb_ref=feed&ref=menu"));
        // With neither fb_ref nor ref present, the medium falls back to Facebook.
        assertEquals("Facebook/Facebook/bookmark/0", saved("fb_source=bookmark"));
        // ref without fb_source becomes the campaign and outranks request_ids and gclid.
        assertEquals("Facebook/Facebook/menu/0", saved("ref=menu&request_ids=1&gclid=g"));
        // request_ids gives invite as source and campaign and outranks gclid.
        assertEquals("invite/Facebook/invite/0", saved("request_ids=1&gclid=g"));
        assertEquals("AdWords/unknown/unknown/0", saved("gclid=g"));
        // utm_medium replaces the medium, while the empty utm_source leaves AdWords in place.
        assertEquals("AdWords/cpc/unknown/0", saved("gclid=g&utm_medium=cpc&utm_source="));
        // Each utm_ field overrides only its own field, so the medium from ref stays Facebook.
        assertEquals("mail/Facebook/spring/0", saved("ref=menu&utm_source=mail&utm_campaign=spring"));
    }

    @Test
    public void extraWinsOverDataAndUnknownOrBadValuesAreNotSaved() {
        Intent withExtra = new Intent(Intent.ACTION_VIEW, Uri.parse("ted://shop?utm_source=data"))
                .putExtra(UtmUtil.UTM_PARAMS_KEY, "utm_source=extra&viral_id=42");
        // The UTM_PARAMS_KEY extra is read instead of the link's query, and the unset medium and
        // campaign read back as unknown.
        assertEquals("extra/unknown/unknown/42", saved(withExtra));

        // With no known field and an empty viral_id, nothing is stored, and the reads give empty
        // fields with viral id 0.
        assertEquals("///0", saved("gift=7&viral_id="));
        assertFalse(preferences.contains(UtmUtil.UTM_SOURCE));

        // A non-numeric viral_id is dropped while utm_source is still saved.
        assertEquals("mail/unknown/unknown/0", saved("utm_source=mail&viral_id=abc"));
        assertFalse(preferences.contains(UtmUtil.UTM_VIRAL_ID));
    }
}
