/*
 * Runs the export request on the given executor, writes the reply's document text to a data file,
 * then opens that file through a FileProvider URI. The network and file work happen on the worker
 * thread; only the start of the viewer is posted back to the main looper.
 */
package app.template;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import app.common.AppLog;
import app.common.Prefs;
import app.net.RequestTask;

/**
 * Asks the server for a module's document, saves it and opens it
 */
class ExportTask
{
    final Executor executor;
    final Context context;

    ExportTask(Executor executor, Context context)
    {
        this.executor = executor;
        this.context = context;
    }

    void execute(final JSONObject params)
    {
        executor.execute(() -> {
            try
            {
                JSONObject reply = RequestTask.post(RequestTask.url(context, "export"), params);
                // A null reply and a response code other than 200 both go to the catch, so nothing
                // is written or opened.
                if (reply == null || reply.getInt("response") != 200)
                    throw new Exception("export failed");

                // getName drops any folder part of the server's name, so "a/b/report.txt" is
                // stored as report.txt in the data folder.
                final File file = Prefs.getFile(context, new File(reply.getString("fileName")).getName());
                try (FileOutputStream stream = new FileOutputStream(file))
                {
                    stream.write(reply.getString("document").getBytes("UTF-8"));
                }
                new Handler(Looper.getMainLooper()).post(() -> open(file));
            }
            catch (Exception e)
            {
                AppLog.error(e.getMessage());
            }
        });
    }

    void open(File file)
    {
        // getUriForFile throws unless a FileProvider with this authority covers the file's folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
        // The read grant lets the viewing app open the content URI; the type is plain text
        // whatever the file holds.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
