/*
 * Shows a short toast saying calendar access is unavailable when the user declines the rationale
 * dialog opened by CalendarPermissionClickListener, whose fragment supplies both the activity and
 * the text.
 */
package app.home;

import android.content.DialogInterface;
import android.widget.Toast;

import au.com.mvgc.monavale.R;

/**
 * Shows a toast when the calendar permission is refused
 */
class CalendarDeniedListener implements DialogInterface.OnClickListener
{
    final CalendarPermissionClickListener permissionListener;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Toast.makeText(permissionListener.fragment.requireActivity(),
                permissionListener.fragment.getResources().getString(R.string.permission_unable_calendar),
                Toast.LENGTH_SHORT).show();
    }

    CalendarDeniedListener(CalendarPermissionClickListener permissionListener)
    {
        this.permissionListener = permissionListener;
    }
}
