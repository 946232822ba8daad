package app.home;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import app.net.RequestTask;

/**
 * Asks the server for updates; the reply goes to the home page
 */
class UpdateCheckTask extends RequestTask
{
    /**
     * Holds the page that receives the reply.
     */
    final BaseHomeFragment fragment;

    UpdateCheckTask(BaseHomeFragment fragment, Executor executor)
    {
        // The request goes to the "update" call under the server setting.
        super(RequestTask.url(fragment.requireContext(), "update"));
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject result)
    {
        // Runs on the main thread. A failed request arrives here as null and is passed on as it
        // is.
        fragment.handleUpdateResponse(result);
    }
}
