/*
 * Shows the EULA in a popup built from session texts. The positive button dismisses it and posts
 * the base session request to the eula endpoint. A non-null reply then makes the home fragment
 * fetch updates again, with the second flag true. The negative button only dismisses, so nothing
 * is sent.
 */
package app.home;

import android.content.Context;

import org.json.JSONObject;

import app.common.AppLog;
import app.common.SessionState;
import app.net.RequestTask;
import app.widget.PopupDialog;

/**
 * Shows the EULA; accepting it is sent to the server, and the updates are checked again
 */
class EulaAcceptTask
{
    EulaAcceptTask(final BaseHomeFragment fragment, final Context context)
    {
        SessionState session = SessionState.get(context);
        final PopupDialog dialog = new PopupDialog(context);
        dialog.setTitle(session.getString(68));
        dialog.setMessage(session.getString(69));
        // Not cancelable, so back or an outside tap won't close it; one of the two buttons must be
        // pressed.
        dialog.setCancelable(false);
        dialog.setPositiveButton(session.getString(70), v -> {
            dialog.dismiss();
            new RequestTask(RequestTask.url(context, "eula"))
            {
                @Override
                public void onResponse(JSONObject result)
                {
                    AppLog.debug("eula accepted: " + result);
                    if (result != null)
                        fragment.fetchUpdates(false, true);
                }
            }.execute(SessionState.newRequest(context));
        });
        dialog.setNegativeButton(session.getString(40), v -> dialog.dismiss());
        dialog.show();
    }
}
