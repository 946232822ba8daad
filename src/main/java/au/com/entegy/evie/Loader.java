/*
 * Start screen that shows a loading text while a background thread does the setup. It fetches
 * session.elf, loads the session, fetches each file the session lists, copies the session's prefs
 * into the app settings and updates the account record. Back on the UI thread it opens
 * MainActivity or shows an error. Only whether session.elf exists on disk decides the outcome, so
 * an earlier saved file still lets the app start when the fetch fails.
 */
package au.com.entegy.evie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AccountInfo;
import app.common.Prefs;
import app.common.SessionState;
import app.home.MainActivity;
import app.template.TemplateLoader;

/**
 * Start screen: fetches the session data and its files, then opens the main screen
 */
public class Loader extends Activity
{
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        status.setText("Loading...");
        setContentView(status);
        // The network work stays off the main thread; load posts its outcome back with
        // runOnUiThread.
        new Thread(this::load).start();
    }

    private void load()
    {
        boolean fetched = TemplateLoader.fetch(this, "session.elf");
        SessionState session = SessionState.get(this);
        // This runs whether or not the fetch succeeded.
        session.load();
        JSONArray files = session.getData().optJSONArray("files");
        // The listed files are fetched one at a time, and only after a successful session fetch; a
        // failed file is not retried and does not stop the rest.
        for (int i = 0; fetched && files != null && i < files.length(); i++)
            TemplateLoader.fetch(this, files.optString(i));

        // the build's settings, and the signed in user's account record
        JSONObject prefs = session.getData().optJSONObject("prefs");
        for (Iterator<String> keys = prefs == null ? null : prefs.keys(); keys != null && keys.hasNext(); )
        {
            String key = keys.next();
            // Integers are stored as ints; any other value is stored as its text, so true becomes
            // "true".
            if (prefs.opt(key) instanceof Integer)
                Prefs.prefs(this).edit().putInt(key, prefs.optInt(key)).apply();
            else
                Prefs.putString(this, key, prefs.optString(key));
        }
        JSONObject account = session.getData().optJSONObject("account");
        // The account is updated only after a fresh session fetch. The stored record is loaded
        // first, then profileKey, language and siteId are set on it; language keeps the loaded
        // value when the account gives none.
        if (fetched && account != null)
        {
            AccountInfo info = new AccountInfo();
            info.load(this, session.userId);
            info.profileKey = session.userId;
            info.language = account.optString("language", info.language);
            info.siteId = account.optInt("siteId");
            info.save(this);
        }

        final boolean ready = Prefs.getFile(this, "session.elf").exists();
        runOnUiThread(() -> {
            if (!ready)
            {
                status.setText("Unable to reach the server");
                return;
            }
            startActivity(new Intent(this, MainActivity.class));
            // finish removes the start screen so Back does not return to it.
            finish();
        });
    }
}
