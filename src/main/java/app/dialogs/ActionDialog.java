/*
 * Lists a module's actions, read from its comma-separated actions field, in a dialog titled with
 * the module's field 1. The picked action is added, with the module and template ids, to the
 * session's base request. It is then handed to MainActivity, which shows its busy spinner and
 * posts the request to the action endpoint.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppLog;
import app.common.SessionState;
import app.common.TabHost;
import app.home.MainActivity;
import app.model.Code;

/**
 * The action menu of a module: the chosen action is sent to the server
 */
public class ActionDialog
{
    // the module field that lists its actions, comma separated
    static final int FIELD_ACTIONS = 150;

    final Context context;
    final TabHost tab;
    final Code code;

    public ActionDialog(Context context, TabHost tab, Code code)
    {
        this.context = context;
        this.tab = tab;
        this.code = code;
    }

    public void show()
    {
        SessionState session = SessionState.get(context);
        // Splitting an empty field gives one empty entry, so a module with no actions still lists
        // one blank choice.
        final String[] actions = session.getStringForCode(code, FIELD_ACTIONS).split(",");
        new AlertDialog.Builder(context)
                .setTitle(session.getStringForCode(code, 1))
                .setItems(actions, (dialog, which) -> send(actions[which]))
                .show();
    }

    void send(String action)
    {
        try
        {
            // The tab must be a MainActivity, since the cast below fails for any other TabHost. A
            // JSONException while adding fields logs the error, and nothing is sent.
            JSONObject request = SessionState.newRequest(context)
                    .put("moduleId", code.getModuleId())
                    .put("templateId", code.getTemplateId())
                    .put("action", action);
            ((MainActivity) tab).sendAction(request);
        }
        catch (JSONException e)
        {
            AppLog.warn(e.getMessage());
        }
    }
}
