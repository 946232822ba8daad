package app.home;

import android.Manifest;
import android.content.DialogInterface;

/**
 * Asks for the calendar permission once the user allows it in the rationale dialog
 */
class CalendarAllowListener implements DialogInterface.OnClickListener
{
    final CalendarPermissionClickListener permissionListener;

    CalendarAllowListener(CalendarPermissionClickListener permissionListener)
    {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Request code 16 is what ModulePage.onRequestPermissionsResult checks; the result goes to
        // that fragment.
        permissionListener.fragment.requestPermissions(new String[] {Manifest.permission.WRITE_CALENDAR}, 16);
    }
}
