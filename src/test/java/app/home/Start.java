/*
 * Runs the app start once for inspection, outside the normal test run. It builds the Loader
 * activity, waits for the intent the loader starts, and builds MainActivity from that intent.
 * After the server has received an "update" request and a short pause, it draws the window's decor
 * view into a bitmap saved as target/screen.png. It then prints the screen's texts, and those of
 * the latest dialog if that dialog is showing, before stopping the server.
 */
package app.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import au.com.entegy.evie.Loader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.common.Prefs;
import server.StandInServer;

/**
 * The start, as the host does it: the server stand-in on a data folder (-Ddata=..., stubs/data
 * by default), the loader, then the main screen drawn to target/screen.png with its texts printed.
 * Not part of the test run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        StandInServer server = new StandInServer(new File(System.getProperty("data", "stubs/data")), 0);
        // The server URL is stored under KEY_SERVER_URL before any activity is built.
        Prefs.putString(RuntimeEnvironment.getApplication(), "KEY_SERVER_URL", server.url());

        Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it finds, since a lambda cannot
        // assign a local variable.
        Host.waitFor(() -> (next[0] = shadowOf(loader).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        Host.waitFor(() -> server.received.containsKey("update"));
        // The pause, followed by one more idle, gives the reply to "update" time to arrive and its
        // callbacks time to run before the screen is drawn.
        Thread.sleep(500);
        Host.waitFor(() -> true);

        View screen = main.getWindow().getDecorView();
        // The bitmap matches the decor view's size; quality 100 has no effect for the lossless PNG
        // format.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream("target/screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen (target/screen.png): " + Host.texts(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it is printed only while it is showing.
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + Host.texts(dialog.getWindow().getDecorView()));
        server.stop();
    }
}
