/*
 * Forwards to Context.checkSelfPermission, which returns PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package app.compat;

import android.content.Context;

/**
 * Runtime permission checks
 */
public class PermissionCompat
{
    public static int checkSelfPermission(Context context, String permission)
    {
        return context.checkSelfPermission(permission);
    }
}
