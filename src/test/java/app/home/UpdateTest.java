/*
 * Tests the update check and the handling of its reply. setUp installs the data and stores "u1" as
 * the profile key. With checkUpdates true, building the main activity posts an "update" request,
 * and the reply fills Prefs, the badges, the session's profile and points, and per-account files.
 * Other tests cover the terms-of-use popup, handleUpdateResponse fed JSON directly, and how
 * fetchUpdates skips a repeated fetch and empties the cache.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;

import au.com.entegy.evie.Loader;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.AccountInfo;
import app.common.Prefs;
import app.common.SessionState;
import app.widget.PopupDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest
{
    Context context;

    @Before
    public void setUp() throws Exception
    {
        context = Host.install();
        Prefs.putString(context, "KEY_PROFILE_KEY", "u1");
    }

    @Test
    public void updateCheckRoundTrip() throws Exception
    {
        HomeFragment home = Host.home(Host.main(true));
        SessionState session = SessionState.get(context);
        // session.points is first set when the reply is handled, so this wait also covers the
        // request being sent.
        Host.waitFor(() -> session.points != null);

        JSONObject request = Host.server.received.get("update");
        assertEquals("u1", request.getString("userId"));
        assertEquals(3, request.getInt("dataVersion"));
        assertEquals(2, request.getInt("languageVersion"));
        assertEquals("en", request.getString("language"));
        assertEquals(0, request.getInt("latestAlertId"));
        assertEquals("2000-01-01 00:00:00", request.getString("latestNotificationTime"));
        assertEquals("2000-01-01 00:00:00", request.getString("profileLastUpdated"));

        // The reply stores the project reference and the badge rules, raises both badges ahead of
        // the tiles, and fills the session's profile email and point total. It also writes
        // .profile and .points files named by AccountInfo.storageKey for u1.
        assertEquals("MV-", Prefs.getString(context, "KEY_PROJECT_REFERENCE"));
        assertEquals("^alert", Prefs.getString(context, "KEY_BADGE_REGEX_RULES"));
        assertTrue(Host.texts(home.getView()).startsWith("New messages;New notifications;Events;"));
        assertEquals("sam@monavale.example", session.getPreference("email"));
        assertEquals(120, session.points.getInt("total"));
        assertTrue(Prefs.getFile(context, AccountInfo.storageKey(context, "u1") + ".profile").exists());
        assertTrue(Prefs.getFile(context, AccountInfo.storageKey(context, "u1") + ".points").exists());
    }

    @Test
    public void eulaIsAskedUntilAccepted() throws Exception
    {
        Host.main(true);
        // The terms-of-use popup is a PopupDialog. Clearing KEY_PROJECT_REFERENCE before clicking
        // Accept lets the wait detect when the "eula" reply fills it again. Afterwards the popup
        // is dismissed and no newer dialog has appeared.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog);
        Dialog eula = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(eula.getWindow().getDecorView()).contains("Please accept the terms of use to go on."));

        Prefs.putString(context, "KEY_PROJECT_REFERENCE", "");
        assertTrue(Host.click(eula.getWindow().getDecorView(), "Accept"));
        Host.waitFor(() -> !Prefs.getString(context, "KEY_PROJECT_REFERENCE").isEmpty());
        assertEquals("u1", Host.server.received.get("eula").getString("userId"));
        assertFalse(eula.isShowing());
        assertTrue(eula == ShadowDialog.getLatestDialog());
    }

    @Test
    public void replyRules() throws Exception
    {
        MainActivity main = Host.main(false);
        HomeFragment home = Host.home(main);

        // A 500 reply is ignored even when forceUpdate is true, so the activity keeps running.
        home.handleUpdateResponse(new JSONObject("{response: 500, forceUpdate: true}"));
        assertFalse(main.isFinishing());

        // updatesAvailable is stored under KEY_UPDATES_AVAILABLE. After this reply the home view
        // still starts with "Events;".
        home.handleUpdateResponse(new JSONObject(
                "{response: 200, forceUpdate: false, updatesAvailable: true, newNotifications: true, newMessages: true}"));
        assertTrue(Prefs.prefs(context).getBoolean("KEY_UPDATES_AVAILABLE", false));
        assertTrue(Host.texts(home.getView()).startsWith("Events;"));

        // profileObject becomes the session profile, and profilePoints, sent as a JSON string, is
        // parsed into points. Here "New notifications;" precedes the tiles.
        home.handleUpdateResponse(new JSONObject("{response: 200, forceUpdate: false, updatesAvailable: false, "
                + "newNotifications: true, newMessages: false, profileObject: {email: 'a@b.example'}, profilePoints: '{total: 5}'}"));
        assertFalse(Prefs.prefs(context).getBoolean("KEY_UPDATES_AVAILABLE", true));
        assertTrue(Host.texts(home.getView()).startsWith("New notifications;Events;"));
        assertEquals("a@b.example", SessionState.get(context).getPreference("email"));
        assertEquals(5, SessionState.get(context).points.getInt("total"));

        // With a 200 code, forceUpdate shows a toast, finishes the activity and starts Loader.
        home.handleUpdateResponse(new JSONObject("{response: 200, forceUpdate: true}"));
        assertEquals("A new version of the app is required.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals(Loader.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fetchWithinAMinuteIsSkippedAndBusyWipesTheCache() throws Exception
    {
        HomeFragment home = Host.home(Host.main(false));
        File cached = new File(context.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());

        // With lastFetched a full minute back, a call with first argument true empties the cache
        // directory and sends "update". remove both detects the request and clears it, so the
        // check below sees only new requests. The second call comes right after, and after 300 ms
        // plus an idle no new request has arrived.
        home.lastFetched = new Date(System.currentTimeMillis() - 60000);
        home.fetchUpdates(true, false);
        assertFalse(cached.exists());
        Host.waitFor(() -> Host.server.received.remove("update") != null);

        home.fetchUpdates(false, false);
        Thread.sleep(300);
        Host.waitFor(() -> true);
        assertFalse(Host.server.received.containsKey("update"));
    }
}
