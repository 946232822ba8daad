/*
 * Keeps one account record as a JSON string in shared preferences, under "KEY_ACCOUNT_" plus the
 * account key. load must run before save or clear, since it sets the key they write to. save
 * writes the record and also stores its profile key as the signed-in user's. storageKey loads a
 * fresh record only to read its site id.
 */
package app.common;

import android.content.Context;

import org.json.JSONObject;

/**
 * The stored account record of a user
 */
public class AccountInfo
{
    private String key = "";

    public String profileKey = "";
    public String language = "en";
    public int siteId;

    public void load(Context context, String key)
    {
        this.key = key;
        try
        {
            JSONObject record = new JSONObject(Prefs.getStringOr(context, "KEY_ACCOUNT_" + key, "{}"));
            // A missing profile key falls back to the account key itself. So an empty record "{}"
            // gives profileKey equal to key, keeps the current language and sets siteId to 0.
            profileKey = record.optString("profileKey", key);
            language = record.optString("language", language);
            siteId = record.optInt("siteId");
        }
        catch (Exception e)
        {
            AppLog.warn(e.getMessage());
        }
    }

    public void save(Context context)
    {
        try
        {
            Prefs.putString(context, "KEY_ACCOUNT_" + key, new JSONObject().put("profileKey", profileKey)
                    .put("language", language).put("siteId", siteId).toString());
            Prefs.putString(context, "KEY_PROFILE_KEY", profileKey);
        }
        catch (Exception e)
        {
            AppLog.warn(e.getMessage());
        }
    }

    // drops the stored record; the user's profile key becomes this record's
    public void clear(Context context)
    {
        Prefs.prefs(context).edit().remove("KEY_ACCOUNT_" + key).apply();
        Prefs.putString(context, "KEY_PROFILE_KEY", profileKey);
    }

    // where a user's profile and points are stored
    public static String storageKey(Context context, String key)
    {
        AccountInfo info = new AccountInfo();
        info.load(context, key);
        // For siteId 3 and key "abc" this gives "profile_3_abc". An account with no stored record
        // uses site 0.
        return "profile_" + info.siteId + "_" + key;
    }
}
