/*
 * Opens a template only once its .elf file exists. load reports through the TemplateLoaderResult:
 * it calls open at once when the file is present; otherwise it fetches the file on an AsyncTask
 * and calls retry on success or fail on failure. fetch does both the request and the write, and
 * Loader also calls it at startup.
 */
package app.template;

import android.content.Context;

import java.io.FileOutputStream;

import org.json.JSONObject;

import app.common.AppLog;
import app.common.Prefs;
import app.common.SessionState;
import app.model.MenuBuilder;
import app.net.RequestTask;

/**
 * Makes sure a template's file is on the device before it opens, fetching it from the server
 */
public class TemplateLoader
{
    final Context context;
    final TemplateLoaderResult result;

    public TemplateLoader(Context context, TemplateLoaderResult result)
    {
        this.context = context;
        this.result = result;
    }

    public void load(final int templateId, int moduleId)
    {
        if (MenuBuilder.hasTemplate(context, templateId, 0))
        {
            result.open();
            return;
        }

        // The anonymous task replaces doInBackground, so it posts nothing to its own url and
        // execute needs no argument; all the network work is done in fetch.
        new RequestTask(RequestTask.url(context, "file"))
        {
            @Override
            protected JSONObject doInBackground(JSONObject... params)
            {
                // The empty JSONObject only marks success, because onResponse gets null on
                // failure.
                return fetch(context, templateId + ".elf") ? new JSONObject() : null;
            }

            @Override
            public void onResponse(JSONObject fetched)
            {
                if (fetched != null)
                    result.retry();
                else
                    result.fail();
            }
        }.execute();
    }

    // fetches a data file from the server into the data folder; runs off the main thread
    public static boolean fetch(Context context, String filename)
    {
        try
        {
            // The file name goes in the request as "name", for example 12.elf for template 12.
            JSONObject request = SessionState.newRequest(context).put("name", filename);
            JSONObject reply = RequestTask.post(RequestTask.url(context, "file"), request);
            // A null reply or any code other than 200 leaves the existing file untouched and
            // returns false.
            if (reply == null || reply.getInt("response") != 200) return false;

            try (FileOutputStream stream = new FileOutputStream(Prefs.getFile(context, filename)))
            {
                // The file holds the reply's data object turned back into JSON text, not the raw
                // reply.
                stream.write(reply.getJSONObject("data").toString().getBytes("UTF-8"));
            }
            return true;
        }
        catch (Exception e)
        {
            AppLog.warn(e.getMessage());
            return false;
        }
    }
}
