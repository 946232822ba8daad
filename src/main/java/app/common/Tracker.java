/*
 * Counts views per template and module in shared preferences. For template 2 and module 9, the
 * first view sets "KEY_TRACK_2_9" from 0 to 1.
 */
package app.common;

import android.content.Context;

/**
 * Usage tracking: counts the views of each module
 */
public class Tracker
{
    public static void track(Context context, int templateId, int moduleId)
    {
        String key = "KEY_TRACK_" + templateId + "_" + moduleId;
        Prefs.prefs(context).edit().putInt(key, Prefs.getInt(context, key) + 1).apply();
    }

    public static void trackModule(Context context, int templateId, int moduleId)
    {
        track(context, templateId, moduleId);
    }
}
