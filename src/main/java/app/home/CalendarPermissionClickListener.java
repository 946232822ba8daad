/*
 * Dismisses the popup, then adds the item as a calendar event if write access is already granted.
 * If it is not granted, it either shows a rationale dialog whose buttons go to the allow and
 * denied listeners, or asks for the permission directly.
 */
package app.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;

import au.com.mvgc.monavale.R;

import app.common.CalendarHelper;
import app.compat.PermissionCompat;
import app.model.SelectableItem;
import app.widget.PopupDialog;

/**
 * Add a calendar item
 */
class CalendarPermissionClickListener implements View.OnClickListener
{
    final ModulePage fragment;
    final PopupDialog dialog;
    final SelectableItem item;

    CalendarPermissionClickListener(ModulePage fragment, PopupDialog dialog, SelectableItem item)
    {
        this.fragment = fragment;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();

        if (PermissionCompat.checkSelfPermission(
                this.fragment.requireActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
        {
            // The rationale dialog appears only when the system reports that an explanation should
            // be shown, usually after an earlier refusal.
            if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR))
            {
                new AlertDialog.Builder(fragment.requireActivity())
                        .setTitle(R.string.permission_denied)
                        .setMessage(R.string.permission_calendar)
                        .setPositiveButton(R.string.permission_yes, new CalendarAllowListener(this))
                        .setNegativeButton(R.string.permission_no, new CalendarDeniedListener(this))
                        .create()
                        .show();
            }
            else
                fragment.requestPermissions(new String[] {Manifest.permission.WRITE_CALENDAR}, 16);
        }
        else
            CalendarHelper.addEvent(fragment.requireActivity(), item.getItemId(), item.getItemData());
    }
}
