package app.home;

import androidx.fragment.app.Fragment;

import au.com.mvgc.monavale.R;

import java.util.List;

import org.json.JSONObject;

import app.common.AppLog;
import app.common.SessionState;
import app.net.RequestTask;

/**
 * Handles the response of a notify request
 */
class NotifyResponseTask extends RequestTask
{
    final MainActivity activity;
    final boolean showDialog;

    NotifyResponseTask(MainActivity activity, String url, boolean showDialog)
    {
        super(url);
        this.activity = activity;
        this.showDialog = showDialog;
    }

    @Override
    public void onResponse(JSONObject result)
    {
        activity.hideBusy();

        int response = 0;
        String message = "";

        // must have something
        try
        {
            // A null result is turned into an exception so it takes the same path as any parse
            // failure and ends with response 0.
            if (result == null)
                throw new Exception();

            response = result.getInt("response");
            message = result.getString("message");
        }
        // ok whatever was the error, we don't really care
        catch (Exception ignored)
        {
            // 0 stands for no usable response; with the dialog it shows the generic error text,
            // and without it the 0 is passed to the pages.
            response = 0;
        }

        SessionState session = SessionState.get(activity);

        // it was display.. show in a dialog
        if (showDialog)
        {
            if (response == 200)
                activity.showMessage(
                        session.getString(AppLog.SUCCESS_TITLE), message, R.drawable.loader_icon_tick, false);
            else if (response == 0)
                activity.showMessage(
                        session.getString(AppLog.ERROR_TITLE),
                        session.getString(AppLog.GENERIC_ERROR), R.drawable.loader_icon_cross, false);
            else
                activity.showMessage(
                        session.getString(AppLog.ERROR_TITLE), message, R.drawable.loader_icon_cross, false);
        }
        // otherwise pass the result to each matching fragment
        else
        {
            // Without the dialog, every ModulePage for which isVisible() returns true gets the code, so
            // more than one page may react.
            List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
            for (Fragment fragment : pages)
                if (fragment != null && fragment.isVisible() && fragment instanceof ModulePage)
                    ((ModulePage)fragment).onNotifyResponse(response);
        }

    }
}
