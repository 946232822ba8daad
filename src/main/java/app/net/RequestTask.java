/*
 * Sends a JSON body by HTTP POST and parses the whole reply as one JSON object. post can be called
 * directly from any background thread. Subclasses run it through AsyncTask, so doInBackground
 * posts off the main thread and onPostExecute hands the result to onResponse.
 */
package app.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

import app.common.AppLog;
import app.common.Prefs;

/**
 * Posts a JSON request to the server; the reply, or null on any failure, reaches onResponse on
 * the main thread
 */
public abstract class RequestTask extends AsyncTask<JSONObject, Void, JSONObject>
{
    final String url;

    public RequestTask(String url)
    {
        this.url = url;
    }

    // the address of a call, from the server setting
    public static String url(Context context, String call)
    {
        // Joins the stored server base with the call name, so "update" becomes the base plus
        // "/update"; when no setting is stored, a built-in default base is used.
        return Prefs.getStringOr(context, "KEY_SERVER_URL", "http://127.0.0.1:8080") + "/" + call;
    }

    public static JSONObject post(String url, JSONObject request)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Asking for output makes HttpURLConnection send the body as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream stream = connection.getOutputStream())
            {
                stream.write(request.toString().getBytes("UTF-8"));
            }
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8"))
            {
                // The \A delimiter matches only at the start of the input, so next returns the
                // whole body at once; an empty body makes next throw, which also ends in null.
                return new JSONObject(scanner.useDelimiter("\\A").next());
            }
        }
        catch (Exception e)
        {
            // Network errors, HTTP error statuses (getInputStream throws on them) and bad JSON all
            // end here and return null.
            AppLog.warn("request to " + url + " failed: " + e);
            return null;
        }
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params)
    {
        // execute must be given at least one request; only the first one is sent.
        return post(url, params[0]);
    }

    @Override
    protected void onPostExecute(JSONObject result)
    {
        onResponse(result);
    }

    public abstract void onResponse(JSONObject result);
}
