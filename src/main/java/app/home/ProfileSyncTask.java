/*
 * Posts a request to the sync endpoint on the given executor and only logs the reply. It keeps the
 * application context rather than the fragment, so the post can finish after the fragment is gone.
 */
package app.home;

import android.content.Context;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import app.common.AppLog;
import app.net.RequestTask;

/**
 * Sends the session's data to the server before the session is cleared
 */
class ProfileSyncTask
{
    final Context context;
    final Executor executor;

    ProfileSyncTask(BaseHomeFragment fragment, Executor executor)
    {
        this.context = fragment.requireContext().getApplicationContext();
        this.executor = executor;
    }

    void execute(final JSONObject request)
    {
        executor.execute(() ->
                AppLog.debug("profile sync: " + RequestTask.post(RequestTask.url(context, "sync"), request)));
    }
}
