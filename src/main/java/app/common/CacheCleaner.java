/*
 * Passes the context to Cache.clear, which does the wiping.
 */
package app.common;

import android.content.Context;

import app.storage.Cache;

/**
 * Wipes the cached data
 */
public class CacheCleaner
{
    public static void clean(Context context)
    {
        Cache.clear(context);
    }
}
