/*
 * Dialog click handler: when clicked, it reads the address from the dialog's text field, builds a
 * session request carrying email and moduleId, and passes it to MainActivity.sendNotify.
 */
package app.template;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppLog;
import app.common.SessionState;
import app.home.MainActivity;

/**
 * Sends a module to the address typed in the email dialog
 */
class EmailListener implements DialogInterface.OnClickListener
{
    final Context context;
    final EditText editText;
    final int moduleId;

    EmailListener(Context context, EditText editText, int moduleId)
    {
        this.context = context;
        this.editText = editText;
        this.moduleId = moduleId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            // The context must be the MainActivity for the cast to work; the address is read at
            // click time and sent as typed, even when it is empty.
            JSONObject request = SessionState.newRequest(context)
                    .put("email", editText.getText().toString())
                    .put("moduleId", moduleId);
            ((MainActivity) context).sendNotify(request, true);
        }
        catch (JSONException e)
        {
            // If a put fails, the request is not sent.
            AppLog.warn(e.getMessage());
        }
    }
}
