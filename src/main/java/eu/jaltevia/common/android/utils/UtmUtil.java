/*
 * Derives UTM attribution (source, medium and campaign) and a numeric viral id from a launch
 * intent's query parameters, stores them in SharedPreferences, and reads or clears them again.
 * saveUtmParameters picks the URI, and saveUtmParametersFromUri decides the values and writes
 * them. getUtmParameters packs the stored values into an immutable UtmParameters, and
 * clearUtmParameters removes all four keys. With null preferences, each method leaves storage
 * untouched or returns empty values.
 */
package eu.jaltevia.common.android.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

@SuppressWarnings("PMD")
public final class UtmUtil
{
    private static final String TAG = UtmUtil.class.getSimpleName();

    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_PARAMS_KEY = "utm_params_key";
    public static final String UTM_VIRAL_ID = "viral_id";

    private static final String FACEBOOK_VALUE = "Facebook";
    private static final String UNKNOWN_VALUE = "unknown";

    /**
     * Immutable holder for one read of the stored values; empty strings and 0 stand for anything
     * not yet saved.
     */
    public static final class UtmParameters
    {
        public final String utmCampaign;
        public final String utmSource;
        public final String utmMedium;
        public final long utmViralId;

        public UtmParameters(String campaign, String source, String medium, long viralId)
        {
            utmCampaign = campaign;
            utmSource = source;
            utmMedium = medium;
            utmViralId = viralId;
        }
    }

    private UtmUtil()
    {
        // To prevent instantiation of a utility class.
    }

    public static void clearUtmParameters(SharedPreferences preferences)
    {
        if (preferences == null)
        {
            return;
        }
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(UtmUtil.UTM_CAMPAIGN);
        editor.remove(UtmUtil.UTM_SOURCE);
        editor.remove(UtmUtil.UTM_MEDIUM);
        editor.remove(UtmUtil.UTM_VIRAL_ID);
        editor.apply();
        Log.i(TAG, "Utm params cleared");
    }

    public static UtmParameters getUtmParameters(SharedPreferences preferences)
    {
        if (preferences == null)
        {
            // Empty strings and a 0 viral id match the defaults used below when the keys are
            // missing.
            return new UtmParameters("", "", "", 0L);
        }

        final String campaign = preferences.getString(UtmUtil.UTM_CAMPAIGN, "");
        final String source = preferences.getString(UtmUtil.UTM_SOURCE, "");
        final String medium = preferences.getString(UtmUtil.UTM_MEDIUM, "");
        final long viralId = preferences.getLong(UTM_VIRAL_ID, 0L);
        return new UtmParameters(campaign, source, medium, viralId);
    }

    public static void saveUtmParameters(SharedPreferences preferences, Intent intent)
    {
        Uri utmUri = null;

        // A parameter string in this extra takes priority over the intent's data URI.
        final String utmParamsString = intent.getStringExtra(UtmUtil.UTM_PARAMS_KEY);
        if (utmParamsString != null && !utmParamsString.isEmpty())
        {
            // Prefixing a scheme, a host and "?" turns a bare string such as
            // "utm_source=mail&utm_medium=link" into a URI whose query parameters can be read.
            utmUri = Uri.parse("http://h?" + utmParamsString);
        }
        else if (intent.getData() != null)
        {
            utmUri = intent.getData();
        }

        if (utmUri != null)
        {
            saveUtmParametersFromUri(preferences, utmUri);
        }
    }

    public static void saveUtmParametersFromUri(SharedPreferences preferences, Uri utmUri)
    {
        if (preferences == null || utmUri == null)
        {
            return;
        }

        Log.i(TAG, "Saving params " + utmUri.getQuery());

        String utmSource = UNKNOWN_VALUE;
        String utmMedium = UNKNOWN_VALUE;
        String utmCampaign = UNKNOWN_VALUE;

        // Derive source, medium and campaign from Facebook, invite and AdWords parameters.
        final String fbSource = utmUri.getQueryParameter("fb_source");
        final String fbRef = utmUri.getQueryParameter("fb_ref");
        final String ref = utmUri.getQueryParameter("ref");
        final String requestIds = utmUri.getQueryParameter("request_ids");
        final String gclid = utmUri.getQueryParameter("gclid");

        // Get from linksharing parameters
        final String sourceFromIntent = utmUri.getQueryParameter("utm_source");
        final String mediumFromIntent = utmUri.getQueryParameter("utm_medium");
        final String campaignFromIntent = utmUri.getQueryParameter("utm_campaign");

        final String viralIdFromIntent = utmUri.getQueryParameter(UTM_VIRAL_ID);

        // The first non-empty parameter among fb_source, ref, request_ids and gclid picks the
        // branch; for "fb_source=feed&ref=bookmarks" the campaign becomes "feed", the medium
        // "bookmarks" and the source FACEBOOK_VALUE.
        if (fbSource != null && !fbSource.isEmpty())
        {
            utmCampaign = fbSource;
            if (fbRef != null && !fbRef.isEmpty())
            {
                utmMedium = fbRef;
            }
            else
            {
                utmMedium = ref != null && !ref.isEmpty() ? ref : FACEBOOK_VALUE;
            }
            utmSource = FACEBOOK_VALUE;
        }
        else if (ref != null && !ref.isEmpty())
        {
            utmSource = FACEBOOK_VALUE;
            utmMedium = FACEBOOK_VALUE;
            utmCampaign = ref;
        }
        else if (requestIds != null && !requestIds.isEmpty())
        {
            utmSource = "invite";
            utmMedium = FACEBOOK_VALUE;
            utmCampaign = "invite";
        }
        else if (gclid != null && !gclid.isEmpty())
        {
            // This branch sets only the source, so the medium and campaign stay "unknown".
            utmSource = "AdWords";
            utmMedium = UNKNOWN_VALUE;
            utmCampaign = UNKNOWN_VALUE;
        }

        // Overwrite from Linksharing parameters
        if (sourceFromIntent != null && !sourceFromIntent.isEmpty())
        {
            // Explicit utm_ parameters replace each derived value separately, so
            // "ref=x&utm_medium=mail" gives source FACEBOOK_VALUE, medium "mail" and campaign "x".
            utmSource = sourceFromIntent;
        }
        if (mediumFromIntent != null && !mediumFromIntent.isEmpty())
        {
            utmMedium = mediumFromIntent;
        }
        if (campaignFromIntent != null && !campaignFromIntent.isEmpty())
        {
            utmCampaign = campaignFromIntent;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        // We don't want to override nonempty utm params that may have been saved previously.
        if (!utmSource.equals(UNKNOWN_VALUE) || !utmMedium.equals(UNKNOWN_VALUE) || !utmCampaign.equals(UNKNOWN_VALUE))
        {
            editor.putString(UTM_SOURCE, utmSource);
            editor.putString(UTM_MEDIUM, utmMedium);
            editor.putString(UTM_CAMPAIGN, utmCampaign);
        }

        if (viralIdFromIntent != null && !viralIdFromIntent.isEmpty())
        {
            try
            {
                // A value that does not parse as a long is logged and skipped, leaving any stored
                // viral id unchanged, while the UTM strings are still applied below.
                editor.putLong(UTM_VIRAL_ID, Long.parseLong(viralIdFromIntent));
                Log.i(TAG, "Saving viral id - " + viralIdFromIntent);
            }
            catch (NumberFormatException ex)
            {
                Log.w(TAG, "Invalid viral id - " + viralIdFromIntent);
            }
        }
        editor.apply();
    }
}
