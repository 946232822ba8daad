/*
 * Base home-page fragment that builds the tile list, polls the server for profile updates and
 * routes tile and menu actions to module screens. loadItems fills items and displayMode, which
 * fetchUpdates and checkBuildStatus later read, so it has to run before them. fetchUpdates sends a
 * request at most once per 60 seconds unless a refresh is forced, and hands it to UpdateCheckTask,
 * whose reply is applied by handleUpdateResponse. dispatchAction is the one routing point:
 * destination 9 goes to handleMenuAction, and anything else clears the matching badge and opens a
 * module through TemplateRouter.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.entegy.evie.Loader;
import au.com.mvgc.monavale.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AccountInfo;
import app.common.AppLog;
import app.common.CacheCleaner;
import app.common.Config;
import app.common.Executors;
import app.common.Prefs;
import app.common.ProfileSync;
import app.common.SessionState;
import app.common.TabHost;
import app.common.Tracker;
import app.model.Availability;
import app.model.Code;
import app.model.MenuBuilder;
import app.model.MenuItem;
import app.storage.Cache;
import app.storage.ProfileStore;
import app.template.TemplateRouter;

/**
 * Base implementation of Home Page fragment
 */
public abstract class BaseHomeFragment extends Fragment
{
    /**
     * Set in onAttach and null until then, so clearCache must not run before the fragment is
     * attached.
     */
    private Context context;

    // available tiles
    public ArrayList<MenuItem> items;

    // item display mode
    protected int displayMode;

    // last updates fetch
    protected Date lastFetched;

    /**
     * Hook that subclasses may override; the default only rebuilds the tile list.
     */
    protected void initItems()
    {
        loadItems();
    }

    /**
     * Starts a profile sync, then blanks and clears the stored account for the current user,
     * resets the session fields below and rebuilds the navigation menu so it shows the cleared
     * state.
     */
    final void clearSession()
    {
        // clear the global session
        SessionState session = SessionState.get(requireActivity());
        // The sync request is built from the session before its profile and status are reset
        // below.
        new ProfileSyncTask(this, Executors.forProfileSync()).execute(SessionState.newRequest(requireContext()));

        AccountInfo info = new AccountInfo();
        // The account record is looked up by the current user id, its profile key is blanked, and
        // then the record is cleared on the device.
        info.load(requireActivity(), SessionState.get(requireActivity()).userId);
        info.profileKey = "";
        info.clear(requireActivity());
        session.setProfile(null);
        session.setStatus(0);
        session.refreshRequired = false;
        session.profile = null;

        refreshNavigation();
    }

    final void clearCache()
    {
        Cache.clear(context);
    }

    // setup the available tile list
    protected void loadItems()
    {
        // Replaces the whole list on every call, so the extra tile below is added again only if
        // its conditions still hold.
        items = MenuBuilder.buildMenu(requireActivity());

        // The extra tile for code (2, 9) is added only when the stored build type is 2 and the
        // session has module 9, and it goes in at index 0 so it shows first.
        if (Prefs.getInt(requireActivity(), "KEY_BUILD_TYPE") == 2 &&
            SessionState.get(requireActivity()).hasModule(9))
        {
            items.add(0, new MenuItem(
                    new Code(2, 9), new Code(2, 9)));
        }

        displayMode = Config.get(requireActivity(), 3, 1);
    }

    /**
     * Called with the server's flags from handleUpdateResponse, and with false from dispatchAction
     * when the matching module is opened.
     */
    protected abstract void updateNotificationBadge(boolean isNew);
    protected abstract void updateMessageBadge(boolean isNew);

    // restart the app at the loader screen
    protected void relaunchLoader()
    {
        // The activity is finished before the loader starts, so back navigation does not return to
        // this home screen.
        requireActivity().finish();
        startActivity(new Intent(requireActivity(), Loader.class));
    }

    /**
     * Sends an update check only when forced or when the last one is at least 60 seconds old; any
     * exception while building the request is printed and nothing is sent.
     */
    @SuppressLint("NewApi")
    public void fetchUpdates(boolean showBusy, boolean refreshRequired)
    {
        try {
            // do we actually need to fetch a profile update?
            boolean profileRequired = false;

            // Age is counted in whole seconds by integer division: 59,900 ms gives 59 and skips
            // the request, while 60,000 ms gives 60 and sends it; a null lastFetched always sends.
            if (refreshRequired) profileRequired = true;
                else if (lastFetched == null || (((new Date()).getTime() - lastFetched.getTime()) / 1000) >= 60L)
                    profileRequired = true;

            AsyncTask<JSONObject, Void, JSONObject> profileTask = null;
            JSONObject profileRequest = null;

            SessionState session = SessionState.get(requireActivity());

            if (profileRequired)
            {
                profileRequest = SessionState.newRequest(requireActivity());

                // Index 0 goes out as dataVersion and index 2 as languageVersion, so the array
                // needs at least three entries.
                int[] versions = ProfileSync.getVersions(requireActivity());

                // are we tracking a profile key?
                AccountInfo info = new AccountInfo();
                info.load(requireActivity(), Prefs.getProfileKey(requireActivity()));

                profileRequest.put("dataVersion", versions[0]);
                profileRequest.put("language", info.language);

                // The last-updated time is sent only when a profile exists for the account's key,
                // with a fixed default when none is stored.
                if (Prefs.hasProfile(info.profileKey))
                    profileRequest.put("profileLastUpdated",
                            session.getStoredValue("lastUpdated", "2000-01-01 00:00:00"));

                // is one of the selected modules actually alerts?

                boolean hasAlerts = false;
                // items must already be filled by loadItems; a null list throws here, and the
                // outer catch ends the fetch without sending.
                for (MenuItem item : items)
                    if (item.target.getType() == 45)
                    {
                        hasAlerts = true;
                        break;
                    }
                // The alert key ends with the site id, so site 5 reads KEY_LATEST_ALERT5.
                if (hasAlerts)
                    profileRequest.put("latestAlertId", Prefs.getInt(requireActivity(), "KEY_LATEST_ALERT" + info.siteId));

                profileRequest.put("languageVersion", versions[2]);
                profileRequest.put("latestNotificationTime",
                        Prefs.getStringOr(requireActivity(), "KEY_LATEST_NOTIFICATION_" + info.siteId,
                                "2000-01-01 00:00:00"));
                profileTask = new UpdateCheckTask(this, Executors.forUpdateCheck());
                // The time is stamped when the request is built, not when a reply arrives, so any
                // call within the next 60 seconds skips, however this one ends.
                lastFetched = new Date();
            }

            // wipe the cached data when asked to
            if (showBusy)
                CacheCleaner.clean(requireActivity());

            // Runs on AsyncTask's shared thread pool instead of its default serial executor, so it
            // does not wait behind other serial tasks.
            if (profileTask != null)
                profileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profileRequest);
        }
        catch (Exception e)
        { e.printStackTrace(); }
    }

    /**
     * refresh the navigation menu
     */
    private void refreshNavigation()
    {
        ((MainActivity) requireActivity()).refreshMenu();
    }
    
    /**
     * Applies an update-check reply in a fixed order. A reply other than 200 is ignored, and a
     * forced update relaunches the loader and stops. Otherwise settings are stored, and only when
     * no updates are pending is the profile invalidated and refreshed. A missing required key such
     * as forceUpdate or updatesAvailable makes getBoolean throw, and the outer catch silently
     * skips the rest.
     */
    final void handleUpdateResponse(JSONObject result)
    {
        try
        {
            if (result.getInt("response") != 200) return;

            if (result.getBoolean("forceUpdate"))
            {
                Toast.makeText(requireActivity(),
                        SessionState.get(requireContext()).getString(AppLog.UPDATE_FORCED_MSG), Toast.LENGTH_SHORT).show();
                relaunchLoader();
                return;
            }

            if (result.has("projectReference"))
                Prefs.putString(requireActivity(), "KEY_PROJECT_REFERENCE", result.getString("projectReference"));

            if (result.has("requireEulaAcceptance") && result.getBoolean("requireEulaAcceptance"))
            {
                showEula();
            }

            if (result.has("badgeRegexRules"))
                Prefs.putString(requireActivity(), "KEY_BADGE_REGEX_RULES", result.getString("badgeRegexRules"));

            // did the server actually come back with a positive?
            boolean updatesAvailable = result.getBoolean("updatesAvailable");

            // Pending updates are only flagged before returning, so the badges, invalidation and
            // profile data below stay unchanged until a later reply reports nothing pending.
            if (updatesAvailable)
            {
                // mark as pending
                Prefs.putBoolean(requireActivity(), "KEY_UPDATES_AVAILABLE", true);
                return;
            }

            // ok invalidate now
            ProfileSync.invalidate(requireActivity());
            // Both keys are required here; if either is missing, getBoolean throws and the profile
            // and points blocks are skipped.
            updateNotificationBadge(result.getBoolean("newNotifications"));
            updateMessageBadge(result.getBoolean("newMessages"));

            // do we actually have profile data?
            if (result.has("profileObject") && !result.isNull("profileObject"))
            {
                try
                {
                    JSONObject profileData = result.getJSONObject("profileObject");
                    // if it contains something save it
                    if (profileData.keys().hasNext())
                    {
                        String rawProfile = profileData.toString();
                        if (!TextUtils.isEmpty(rawProfile))
                        {
                            // save the current profile for this user
                            ProfileStore.save(requireActivity(),
                                    AccountInfo.storageKey(requireActivity(), Prefs.getProfileKey(requireActivity())), rawProfile);
                            // The session gets the same object that was written to storage under
                            // the current profile key.
                            SessionState.get(requireActivity()).setProfile(profileData);
                        }
                    }

                }
                // don't care if this fails
                catch (Exception ignored)
                { }
            }

            // do we actually have profile points?
            if (result.has("profilePoints") && !result.isNull("profilePoints"))
            {
                // Failures here are logged as warnings, unlike the profile block above, which
                // ignores them.
                try
                {
                    String rawPoints = result.getString("profilePoints");

                    ProfileStore.savePoints(requireActivity(),
                            AccountInfo.storageKey(requireActivity(), Prefs.getProfileKey(requireActivity())), rawPoints);
                    SessionState.get(requireActivity()).setProfilePoints(rawPoints);
                }
                catch (JSONException e)
                { AppLog.warn(e.getMessage()); }
                catch (NumberFormatException e)
                { AppLog.warn(e.getMessage()); }
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Reads a destination and an id for the current displayMode from the session and records the
     * visit; the action runs only when both values are non-zero.
     */
    public void checkBuildStatus()
    {
        SessionState session = SessionState.get(requireActivity());
        int destination = session.getCounter(6, displayMode, 131);
        int destId = session.getCounter(6, displayMode, 132);

        Tracker.track(requireActivity(), 6, displayMode);

        if (destination == 0 || destId == 0) return;
        performAction(destination, destId);
    }

    protected void checkRequirement()
    {
        // check if customer build constraint
        SessionState session = SessionState.get(requireActivity());
        // Zero means there is no project constraint; otherwise, if the project is unavailable,
        // destination 216 is opened with that id.
        int projectId = session.getStatus(3, 1, 216);
        if (projectId == 0) return;

        Availability availability = Availability.check(requireActivity(), new Code(projectId, 216));
        if (!availability.available)
            performAction(216, projectId);
    }

    /**
     * Codes 1 to 4 open site home, the plain select page, the project select page and the offline
     * message; any other value does nothing.
     */
    public void handleMenuAction(int action)
    {
        switch (action)
        {
            case 2:
                getHostActivity().showSelectPage(null);
            break;

            case 3:
                // show the environment select page
                getHostActivity().showSelectPage("KEY_SELECT_PROJECT");
            break;

            // ok we are done go to site home
            case 1:
                getHostActivity().openSiteHome();
            break;

            // show the offline warning
            case 4:
                getHostActivity().showMessage(SessionState.get(requireContext()).getString(AppLog.UNAVAILABLE_TITLE),
                        SessionState.get(requireContext()).getString(AppLog.UNAVAILABLE_MESSAGE), R.drawable.loader_icon_unavailable, false);
            break;
        }
    }

    /**
     * Casts the host, so this fragment must sit in a MainActivity or a ClassCastException follows;
     * getTabHost likewise needs a host that implements TabHost.
     */
    public MainActivity getHostActivity()
    {
        return ((MainActivity)requireActivity());
    }

    public TabHost getTabHost()
    {
        return ((TabHost)requireActivity());
    }

    public void performAction(int destination, int destId)
    {
        // Always dispatches with display mode 1000 and an empty code as the plugin data.
        dispatchAction(destination, destId, 1000, new Code(0, 0));
    }
    
    /**
     * A stored exit term is used when set; an empty or missing one falls back to session string
     * 62.
     */
    public String getExitTerm()
    {
        String exitTerm = Prefs.getString(requireActivity(), "KEY_BUILD_EXIT_TERM");
        if (TextUtils.isEmpty(exitTerm))
            return SessionState.get(requireActivity()).getString(62);

        return exitTerm;
    }

    // dispatch the template (first page)
    public void dispatchAction(int destination, int destId, int displayMode, Object pluginData)
    {
        // show the menu page
        if (destination == 9)
        {
            handleMenuAction(destId);
            return;
        }

        // Badges are cleared before the module opens: 70 clears the message badge, and 45 or 46
        // clear the notification badge.
        switch (destination)
        {
            case 70:
                updateMessageBadge(false);
            break;

            case 45:
            case 46:
                updateNotificationBadge(false);
            break;
        }

        // The display mode passed on is the caller's argument, not the field of the same name,
        // which that parameter hides here.
        TemplateRouter.openModuleWithRetry(requireActivity(), getTabHost(), destination, destId, pluginData,
                new Code(0, 0), displayMode, 0);
    }

    /**
     * Leaving the app restarts it at the loader instead of closing it.
     */
    public void exitApp()
    {
        relaunchLoader();
    }

    private void showEula()
    {
        // ok really show accept
        new EulaAcceptTask(this, requireContext());
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Kept so clearCache can use a context without calling requireActivity().
        this.context = context;
    }
}
