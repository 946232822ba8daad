package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

/**
 * Stored settings, and the folder that holds the data files
 */
public class Prefs
{
    public static SharedPreferences prefs(Context context)
    {
        // Every setting lives in one private preferences file, shared by all callers.
        return context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key)
    {
        // An unset key reads as 0, so counters start from zero.
        return prefs(context).getInt(key, 0);
    }

    public static String getString(Context context, String key)
    {
        return getStringOr(context, key, "");
    }

    public static String getStringOr(Context context, String key, String fallback)
    {
        return prefs(context).getString(key, fallback);
    }

    public static void putString(Context context, String key, String value)
    {
        // apply writes to disk in the background; reads right after already see the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // the key of the signed in user's account record
    public static String getProfileKey(Context context)
    {
        return getString(context, "KEY_PROFILE_KEY");
    }

    // a blank key is a signed out user, with no profile stored
    public static boolean hasProfile(String key)
    {
        return !TextUtils.isEmpty(key);
    }

    public static File getFile(Context context, String filename)
    {
        return new File(getDirectory(context), filename);
    }

    public static File getDirectory(Context context)
    {
        // Internal app storage, so the data files go with an uninstall.
        return context.getFilesDir();
    }
}
