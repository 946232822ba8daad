/*
 * Builds a calendar event from an item's JSON (title, description, start, end) and inserts it
 * through the calendar content provider. When the insert succeeds, it shows the title in a toast.
 */
package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;
import android.widget.Toast;

import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Writes items to the device calendar
 */
public class CalendarHelper
{
    public static void addEvent(Context context, int itemId, JSONObject itemData)
    {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, itemData.optString("title"));
        values.put(CalendarContract.Events.DESCRIPTION, itemData.optString("description"));
        // optLong gives 0 for a missing start or end, so such an event is placed at epoch time
        // zero (milliseconds).
        values.put(CalendarContract.Events.DTSTART, itemData.optLong("start"));
        values.put(CalendarContract.Events.DTEND, itemData.optLong("end"));
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // The UID is built from the item id, e.g. item 42 gives "item-42".
        values.put(CalendarContract.Events.UID_2445, "item-" + itemId);

        // If the insert throws, for example without calendar permission, the error is logged and
        // no toast is shown.
        try
        {
            context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            Toast.makeText(context, itemData.optString("title"), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            AppLog.error(e.getMessage());
        }
    }
}
