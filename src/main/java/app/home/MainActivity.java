/*
 * Hosts every page in the content view, starting with the home fragment under the tag "home",
 * which refreshMenu looks up again. Pages replace one another, optionally on the back stack, and
 * showTab or openSiteHome pops that stack. A busy spinner overlays the pages while action and
 * notify requests run; their response tasks are given this activity. Picking a site or another
 * choice stores it, closes this activity and starts the Loader again.
 */
package app.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import au.com.entegy.evie.Loader;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.Prefs;
import app.common.SessionState;
import app.common.TabHost;
import app.net.RequestTask;

/**
 * The main screen: hosts the home page and the pages opened from it
 */
public class MainActivity extends FragmentActivity implements TabHost
{
    private ProgressBar busy;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        busy = new ProgressBar(this);
        busy.setVisibility(View.GONE);
        addContentView(busy, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Only on a fresh start, because after a recreate the fragment manager restores the home
        // fragment itself. Adding it again would create a second one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment(), "home").commit();
    }

    @Override
    public void showPage(Fragment fragment, int stack, boolean addToBackStack)
    {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        // Each entry is named by its stack number, e.g. stack 2 gives "stack2". attachFragment
        // always uses stack 0.
        if (addToBackStack)
            transaction.addToBackStack("stack" + stack);
        transaction.commit();
    }

    // there is one tab group: showing a tab goes back to its root and names it
    @Override
    public void showTab(String name)
    {
        openSiteHome();
        setTitle(name);
    }

    @Override
    public boolean isTablet()
    {
        // Tablet means the smallest screen width is at least 600dp, in either orientation.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    @Override
    public void attachFragment(Fragment fragment)
    {
        showPage(fragment, 0, true);
    }

    public FragmentManager getManager()
    {
        return getSupportFragmentManager();
    }

    void showBusy()
    {
        busy.setVisibility(View.VISIBLE);
        // Needed because page views added to the content frame after the spinner would otherwise
        // draw over it.
        busy.bringToFront();
    }

    public void hideBusy()
    {
        busy.setVisibility(View.GONE);
    }

    public void showMessage(String title, String message, int iconRes, boolean cancelable)
    {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // rebuild the home page's tiles from the session
    public void refreshMenu()
    {
        HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
        if (home != null)
            home.showItems();
    }

    // pick one of the session's choices for the key; the loader starts again with it
    public void showSelectPage(String key)
    {
        // A null key means the site choice.
        final String prefKey = key == null ? "KEY_SELECT_SITE" : key;
        JSONObject choices = SessionState.get(this).getData().optJSONObject("choices");
        // Missing choices give an empty name list, and so an empty dialog.
        final JSONArray list = choices == null ? null : choices.optJSONArray(prefKey);
        final String[] names = new String[list == null ? 0 : list.length()];
        for (int i = 0; i < names.length; i++)
            names[i] = list.optString(i);

        new AlertDialog.Builder(this)
                .setItems(names, (dialog, which) -> {
                    // Stored before the restart, so the Loader and every later newRequest see it.
                    // Picking "north" for KEY_SELECT_SITE sends site "north" from then on.
                    Prefs.putString(this, prefKey, names[which]);
                    finish();
                    startActivity(new Intent(this, Loader.class));
                })
                .show();
    }

    public void openSiteHome()
    {
        // A null name with the inclusive flag pops every back stack entry. This leaves the last
        // page that was shown without the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void sendAction(JSONObject request)
    {
        showBusy();
        new ActionResponseTask(this, RequestTask.url(this, "action")).execute(request);
    }

    public void sendNotify(JSONObject request, boolean showDialog)
    {
        showBusy();
        new NotifyResponseTask(this, RequestTask.url(this, "notify"), showDialog).execute(request);
    }
}
