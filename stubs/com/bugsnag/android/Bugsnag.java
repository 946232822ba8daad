package com.bugsnag.android;

import android.util.Log;

/**
 * Stand-in for the Bugsnag error-reporting service, which is not served here: a reported error
 * is written to the log
 */
public class Bugsnag
{
    /**
     * Only logs here; the real Bugsnag sends the report to its service.
     */
    public static void notify(Throwable exception)
    {
        Log.e("Bugsnag", "reported", exception);
    }
}
