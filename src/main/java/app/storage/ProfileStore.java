/*
 * Writes raw profile text and points text into data files named from the key plus a .profile or
 * .points suffix. Both go through write, which encodes the text as UTF-8.
 */
package app.storage;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

import app.common.AppLog;
import app.common.Prefs;

/**
 * Stores a user's profile and points as files
 */
public class ProfileStore
{
    public static void save(Context context, String key, String rawProfile)
    {
        write(context, key + ".profile", rawProfile);
    }

    public static void savePoints(Context context, String key, String rawPoints)
    {
        write(context, key + ".points", rawPoints);
    }

    static void write(Context context, String filename, String content)
    {
        // FileOutputStream replaces any earlier content; an IO failure is only logged, so callers
        // get no sign that the save failed.
        try (FileOutputStream stream = new FileOutputStream(Prefs.getFile(context, filename)))
        {
            stream.write(content.getBytes("UTF-8"));
        }
        catch (IOException e)
        {
            AppLog.error(e.getMessage());
        }
    }
}
