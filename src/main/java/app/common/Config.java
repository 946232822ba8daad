/*
 * Reads int settings from the session's "config" object, keyed by the number as text: key 7 reads
 * "7". With no config object or no such key, the fallback is returned.
 */
package app.common;

import android.content.Context;

import org.json.JSONObject;

/**
 * Config values of the session data
 */
public class Config
{
    public static int get(Context context, int key, int fallback)
    {
        JSONObject config = SessionState.get(context).getData().optJSONObject("config");
        return config == null ? fallback : config.optInt("" + key, fallback);
    }
}
