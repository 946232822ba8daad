/*
 * Wraps Android's Log with one fixed tag and holds the ids of the UI texts shared by several
 * screens. Callers turn these ids into text through SessionState.getString, which reads the
 * session's texts object.
 */
package app.common;

import android.util.Log;

import java.util.Locale;

/**
 * App logging, and the ids of the UI texts that several screens share
 */
public class AppLog
{
    static final String TAG = "App";

    // text ids, looked up through SessionState.getString
    public static final int SUCCESS_TITLE = 300;
    public static final int ERROR_TITLE = 301;
    public static final int GENERIC_ERROR = 54;
    public static final int UPDATE_FORCED_MSG = 302;
    public static final int UNAVAILABLE_TITLE = 303;
    public static final int UNAVAILABLE_MESSAGE = 304;
    public static final int TEXT_OPEN_FAILED = 305;
    public static final int TEXT_LINK_TO_SELF = 306;
    public static final int TEXT_LINK_FAILED = 307;
    public static final int TEXT_EMAIL_PROMPT = 308;
    public static final int TEXT_OPTIONS_TITLE = 309;
    public static final int TEXT_OPTIONS_MESSAGE = 310;
    public static final int TEXT_OPTIONS_ALTERNATE = 311;

    public static void warn(String message)
    {
        // String.valueOf turns a null message, such as that of an exception with no message, into
        // "null" before it reaches Log.
        Log.w(TAG, String.valueOf(message));
    }

    public static void warn(String tag, String format, Object... args)
    {
        // Formats with the English locale, so numbers in the message don't follow the device
        // language. This overload logs under the caller's tag, not TAG.
        Log.w(tag, String.format(Locale.ENGLISH, format, args));
    }

    public static void error(String message)
    {
        Log.e(TAG, String.valueOf(message));
    }

    public static void debug(String message)
    {
        Log.d(TAG, String.valueOf(message));
    }
}
