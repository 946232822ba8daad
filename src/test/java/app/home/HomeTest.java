/*
 * Exercises HomeFragment inside a Robolectric-built MainActivity, using the .elf data files that
 * Host.install copies from stubs/data and the StandInServer it starts. Before each test, setUp
 * installs the data, builds the main activity with checkUpdates false and looks up the home
 * fragment by its tag. Tests then change Prefs, SessionState or the device's data files and either
 * call the fragment's methods directly or click its views by their text. They check the page shown
 * through Host.page, dialogs and toasts through Robolectric shadows, and what the app sent through
 * the server's received map.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import au.com.entegy.evie.Loader;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.common.Prefs;
import app.common.SessionState;
import app.pages.TextPage;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
    /**
     * Rebuilt in setUp for each test, so state written by one test does not carry into the next
     * through these fields.
     */
    Context context;
    MainActivity main;
    HomeFragment home;

    @Before
    public void setUp() throws Exception
    {
        context = Host.install();
        main = Host.main(false);
        home = Host.home(main);
    }

    @Test
    public void extraTileNeedsBuildTypeTwoAndModuleNine()
    {
        // With the installed data and no build type set, the home page holds five tiles and uses
        // display mode 1.
        assertEquals(5, home.items.size());
        assertEquals(1, home.displayMode);

        // Setting KEY_BUILD_TYPE to 2 and reloading adds a sixth tile at index 0 that targets
        // template 9, module 2. Removing "modules" from the session data brings the count back to
        // five, so the extra tile needs both conditions.
        Prefs.prefs(context).edit().putInt("KEY_BUILD_TYPE", 2).apply();
        home.loadItems();
        assertEquals(6, home.items.size());
        assertEquals(9, home.items.get(0).target.getTemplateId());
        assertEquals(2, home.items.get(0).target.getModuleId());

        SessionState.get(context).getData().remove("modules");
        home.loadItems();
        assertEquals(5, home.items.size());
    }

    @Test
    public void tileOpensItsModule()
    {
        // Host.click searches depth-first for the first TextView reading "Events" and performs its
        // click; the module it opens is shown as a TextPage.
        assertTrue(Host.click(home.getView(), "Events"));
        assertTrue(Host.page(main) instanceof TextPage);
    }

    @Test
    public void menuActions() throws Exception
    {
        // A TextPage is pushed first, so the assertion can see action (9, 1) bring the home page
        // back on top.
        main.showPage(new TextPage(), 0, true);
        home.dispatchAction(9, 1, 1, null);
        assertSame(home, Host.page(main));

        // Action (9, 4) shows a dialog titled "Unavailable" with the text "You are offline."
        home.dispatchAction(9, 4, 1, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unavailable", shadowOf(dialog).getTitle());
        assertEquals("You are offline.", shadowOf(dialog).getMessage());

        // Picking the item at index 1 of the (9, 3) list stores "Preview" as the selected project,
        // starts Loader and finishes the main activity.
        home.dispatchAction(9, 3, 1, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Preview", Prefs.getString(context, "KEY_SELECT_PROJECT"));
        assertEquals(Loader.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // without a key the site is picked
        home.dispatchAction(9, 2, 1, null);
        // Index 1 of the (9, 2) list stores "Newport" under KEY_SELECT_SITE.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Newport", Prefs.getString(context, "KEY_SELECT_SITE"));
    }

    @Test
    public void openingMessagesOrNotificationsClearsTheirBadge()
    {
        // Badge texts come before the tiles, with messages first. Opening (70, 1) removes "New
        // messages", so the view starts with the 18 characters of "New notifications;". Opening
        // (45, 2) then removes that badge too, leaving "Events;" first.
        home.updateMessageBadge(true);
        home.updateNotificationBadge(true);
        home.dispatchAction(70, 1, 1, null);
        assertEquals("New notifications;", Host.texts(home.getView()).substring(0, 18));

        home.dispatchAction(45, 2, 1, null);
        assertTrue(Host.texts(home.getView()).startsWith("Events;"));
    }

    @Test
    public void requirementDispatchesAnUnavailableProject() throws Exception
    {
        // With the installed data the home page stays on top. Once 3.elf maps key 216 of module 1
        // to "7", the page still stays while 216.elf has a module "7". Only after 216.elf lists
        // module "8" alone does checkRequirement open a TextPage.
        home.checkRequirement();
        assertSame(home, Host.page(main));

        Host.put(context, "3.elf", "{\"id\": 3, \"modules\": {\"1\": {\"216\": \"7\"}}}");
        Host.put(context, "216.elf", "{\"id\": 216, \"type\": 300, \"modules\": {\"7\": {}}}");
        home.checkRequirement();
        assertSame(home, Host.page(main));

        Host.put(context, "216.elf", "{\"id\": 216, \"type\": 300, \"modules\": {\"8\": {}}}");
        home.checkRequirement();
        assertTrue(Host.page(main) instanceof TextPage);
    }

    @Test
    public void buildStatusNeedsBothCounters() throws Exception
    {
        // Module 1 of 6.elf carries "12" under key 131. With "0" under key 132 nothing opens; with
        // "1" a TextPage opens, so both values are needed.
        Host.put(context, "6.elf", "{\"id\": 6, \"modules\": {\"1\": {\"131\": \"12\", \"132\": \"0\"}}}");
        home.checkBuildStatus();
        assertSame(home, Host.page(main));

        Host.put(context, "6.elf", "{\"id\": 6, \"modules\": {\"1\": {\"131\": \"12\", \"132\": \"1\"}}}");
        home.checkBuildStatus();
        assertTrue(Host.page(main) instanceof TextPage);
    }

    @Test
    public void exitIsLabelledAndRestartsAtTheLoader()
    {
        // getExitTerm returns the string stored under KEY_BUILD_EXIT_TERM.
        Prefs.putString(context, "KEY_BUILD_EXIT_TERM", "Leave");
        assertEquals("Leave", home.getExitTerm());

        // Clicking the tile labelled "Exit" finishes the main activity and starts Loader.
        assertTrue(Host.click(home.getView(), "Exit"));
        assertTrue(main.isFinishing());
        assertEquals(Loader.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutSyncsThenClearsTheSession() throws Exception
    {
        // The session is set up with a profile key, a profile and status 3. Host.waitFor keeps
        // idling the main looper until the server records the "sync" request. After that, the
        // profile key is empty, the profile is null, status is 0 and the home tiles are shown
        // again.
        Prefs.putString(context, "KEY_PROFILE_KEY", "u1");
        SessionState session = SessionState.get(context);
        session.setProfile(new JSONObject());
        session.setStatus(3);

        assertTrue(Host.click(home.getView(), "Log out"));
        Host.waitFor(() -> Host.server.received.containsKey("sync"));
        assertEquals("u1", Host.server.received.get("sync").getString("userId"));
        assertEquals("", Prefs.getProfileKey(context));
        assertNull(session.profile);
        assertEquals(0, session.status);
        assertTrue(Host.texts(home.getView()).contains("Events;"));
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception
    {
        // A file created in the cache directory must be gone once "Clear cache" is clicked.
        File cached = new File(context.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        assertTrue(Host.click(home.getView(), "Clear cache"));
        assertFalse(cached.exists());
    }
}
