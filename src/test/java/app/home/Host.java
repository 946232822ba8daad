/*
 * Static helpers shared by the home and router tests. serve starts a StandInServer over stubs/data
 * and saves its URL under KEY_SERVER_URL. install calls serve, copies every .elf file into the
 * app's file area and loads SessionState from those copies, so tests call it before building an
 * activity. The remaining helpers drive Robolectric: waitFor idles the main looper while polling a
 * condition, main builds MainActivity, and texts, click, page and home read or act on the view
 * tree and the fragment manager.
 */
package app.home;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.common.Prefs;
import app.common.SessionState;
import server.StandInServer;

/**
 * The host's part for the tests: the server stand-in on stubs/data, the app pointed at it, and
 * the data files on the device as the loader leaves them
 */
public class Host
{
    /**
     * Server from the most recent serve call. Tests read its received map, keyed by request name,
     * to check what the app sent.
     */
    public static StandInServer server;

    public static Context serve() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The field is static and outlives each test, so the previous server is stopped before a
        // new one replaces it.
        if (server != null) server.stop();
        server = new StandInServer(new File("stubs/data"), 0);
        Prefs.putString(context, "KEY_SERVER_URL", server.url());
        return context;
    }

    public static Context install() throws Exception
    {
        Context context = serve();
        // Only .elf files are copied, replacing any earlier copies, so files rewritten by put in
        // an earlier test are restored. listFiles returns null if stubs/data is not found relative
        // to the working directory.
        for (File file : new File("stubs/data").listFiles())
            if (file.getName().endsWith(".elf"))
                Files.copy(file.toPath(), Prefs.getFile(context, file.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
        // The session is loaded after the copy so that it reads the fresh files.
        SessionState.get(context).load();
        return context;
    }

    // a data file on the device
    public static void put(Context context, String name, String json) throws Exception
    {
        // Replaces the whole file with the UTF-8 bytes of the JSON, creating it if needed.
        Files.write(Prefs.getFile(context, name).toPath(), json.getBytes("UTF-8"));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Each pass idles the main looper so that posted work runs, then tests the condition. It
        // fails after about 10 seconds and sleeps 20 ms between passes. waitFor(() -> true)
        // therefore just idles the looper once.
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    // the main screen; with checkUpdates false the home page skips its first update check
    public static MainActivity main(boolean checkUpdates)
    {
        // The home fragment exists once the activity is created and started. lastFetched is set at
        // that point, before postCreate and resume, so the home page treats the last fetch as
        // recent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        if (!checkUpdates)
            home(controller.get()).lastFetched = new java.util.Date();
        controller.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    // the texts a view shows, each followed by ";"
    public static String texts(View view)
    {
        // A view that is not VISIBLE contributes nothing, and neither do its children. Texts are
        // collected depth-first, and empty texts are skipped. For example, a visible layout
        // holding TextViews "A" and "" gives "A;".
        if (view.getVisibility() != View.VISIBLE) return "";
        String texts = view instanceof TextView && ((TextView) view).getText().length() > 0 ?
                ((TextView) view).getText() + ";" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }

    // clicks the view that shows the text
    public static boolean click(View view, String text)
    {
        // Returns the performClick result for the first TextView in depth-first order whose text
        // equals the given text exactly, or false if none does. Unlike texts, it does not skip
        // hidden views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    // the page the main screen shows
    public static Fragment page(MainActivity activity)
    {
        // Idling first lets pending fragment transactions commit before the fragment in
        // android.R.id.content is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public static HomeFragment home(MainActivity activity)
    {
        // Returns null if no fragment is tagged "home", and throws ClassCastException if the
        // tagged fragment is not a HomeFragment.
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
    }
}
