/*
 * Gives callers holding an activity access to the stored UTM attribution values: one method clears
 * them and the other returns them as a JSON string. Both open the private "preferences" file and
 * leave the reading and removal to UtmUtil.
 */
package eu.jaltevia.common.android.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

public class UtmController
{
    private static UtmController instance = new UtmController();

    private static final String TAG = UtmController.class.getSimpleName();

    public static UtmController getInstance()
    {
        return instance;
    }

    public void cleanUtmParameters(Activity parentActivity)
    {
        String preferencesKey = "preferences";
        SharedPreferences preferences = parentActivity.getSharedPreferences(preferencesKey, Activity.MODE_PRIVATE);
        UtmUtil.clearUtmParameters(preferences);
    }

    public String getParametersInfo(Activity parentActivity)
    {
        JSONObject utmParams = new JSONObject();
        try
        {
            String preferencesKey = "preferences";
            SharedPreferences preferences = parentActivity.getSharedPreferences(preferencesKey, Activity.MODE_PRIVATE);
            UtmUtil.UtmParameters params = UtmUtil.getUtmParameters(preferences);
            utmParams.put("utm_source", params.utmSource);
            utmParams.put("utm_medium", params.utmMedium);
            utmParams.put("utm_campaign", params.utmCampaign);
            // The viral id is stored as a long but written as a string, so an absent id shows up
            // as "0".
            utmParams.put("viral_id", String.valueOf(params.utmViralId));
            return utmParams.toString();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Error creating json utm params " + ex);
        }
        // An empty string, not "{}", signals that the JSON could not be built.
        return "";
    }
}
