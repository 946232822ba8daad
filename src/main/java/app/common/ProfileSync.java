package app.common;

import android.content.Context;

import org.json.JSONArray;

/**
 * The versions of the data on the device, and the pending updates flag
 */
public class ProfileSync
{
    // data version, menu version and language version
    public static int[] getVersions(Context context)
    {
        JSONArray versions = SessionState.get(context).getData().optJSONArray("versions");
        // Always three entries: a missing list or missing entries read as 0, so [5, 2] gives {5,
        // 2, 0}.
        int[] result = new int[3];
        for (int i = 0; versions != null && i < 3; i++)
            result[i] = versions.optInt(i);
        return result;
    }

    // the data is current: nothing is pending any more
    public static void invalidate(Context context)
    {
        Prefs.putBoolean(context, "KEY_UPDATES_AVAILABLE", false);
    }
}
