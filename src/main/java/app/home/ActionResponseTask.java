package app.home;

import au.com.mvgc.monavale.R;

import org.json.JSONObject;

import app.common.AppLog;
import app.common.SessionState;
import app.net.RequestTask;

/**
 * Shows the result of a request in a message dialog
 */
class ActionResponseTask extends RequestTask
{
    final MainActivity activity;

    ActionResponseTask(MainActivity activity, String url)
    {
        super(url);
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result)
    {
        // Busy is hidden first so the indicator clears on every path, including the early return.
        activity.hideBusy();

        // A null result or one with no response key shows the generic error title and text instead.
        if (result == null || !result.has("response"))
        {
            activity.showMessage(SessionState.get(activity).getString(AppLog.ERROR_TITLE),
                    SessionState.get(activity).getString(AppLog.GENERIC_ERROR), R.drawable.loader_icon_cross, false);
            return;
        }

        try
        {
            if (result.getInt("response") == 200)
                activity.showMessage("Success",
                        result.getString("message"), R.drawable.loader_icon_tick, false);
            else
                activity.showMessage("Error",
                        result.getString("message"), R.drawable.loader_icon_cross, false);
        }
        catch (Exception ignored)
        {}
    }
}
