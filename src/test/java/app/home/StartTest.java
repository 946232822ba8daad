/*
 * Starts the Loader with only the server set up, without the copied data files. The loader must
 * start MainActivity and store "u1" as the profile key. MainActivity built from that intent must
 * show the served tiles, ending with the texts listed in order.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import au.com.entegy.evie.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.Prefs;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void loaderOpensTheHomePageWithTheServedTiles() throws Exception
    {
        Host.serve();
        Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
        Intent[] next = new Intent[1];
        // The array holds the started intent, because the lambda cannot assign a local; waiting
        // stops once the loader has started one.
        Host.waitFor(() -> (next[0] = shadowOf(loader).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("u1", Prefs.getProfileKey(loader));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // The home view is created asynchronously, so the test waits for it before reading its
        // texts.
        Host.waitFor(() -> Host.home(main).getView() != null);
        assertTrue(Host.texts(Host.home(main).getView())
                .endsWith("Select site;Events;Club news;Bookings;Course guide;Alerts;Exit;Log out;Clear cache;"));
    }
}
