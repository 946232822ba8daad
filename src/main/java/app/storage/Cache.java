/*
 * Deletes each entry in the app's cache folder; a null listing means there is nothing to delete.
 */
package app.storage;

import android.content.Context;

import java.io.File;

/**
 * The cached data of the app
 */
public class Cache
{
    public static void clear(Context context)
    {
        File[] files = context.getCacheDir().listFiles();
        if (files == null) return;
        for (File file : files)
            file.delete();
    }
}
