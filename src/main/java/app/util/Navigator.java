/*
 * Hands links to the system as ACTION_VIEW intents and builds alert dialogs on a TabHost. The
 * TabHost must also be a Context, since it is cast to one.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.common.AppLog;
import app.common.TabHost;

/**
 * Opens links and shows content dialogs
 */
public class Navigator
{
    // dialog kind whose content is a link to play
    public static final int KIND_MEDIA = 7;

    public static void openLink(Context context, String url)
    {
        try
        {
            // If no app can handle the link, startActivity throws and the error is only logged.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (Exception e)
        {
            AppLog.error(e.getMessage());
        }
    }

    public static void showDialog(final TabHost tab, int stack, int kind, final String content, String title)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) tab)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton(android.R.string.cancel, null);
        // Only the media kind gets an OK button, which opens the content as a link; every kind
        // gets Cancel.
        if (kind == KIND_MEDIA)
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> openLink((Context) tab, content));
        builder.show();
    }
}
