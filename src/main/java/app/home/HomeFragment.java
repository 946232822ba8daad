/*
 * Builds the home page in code inside a scroll view. It holds two hidden badges, one button per
 * menu item, and buttons that call exitApp, clearSession and clearCache. onCreate loads the items
 * and runs the base checks before any view exists. onCreateView draws the tiles, and showItems
 * redraws them when MainActivity asks. Each resume starts an update fetch, whose results reach the
 * page through the two badge overrides.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.SessionState;
import app.model.MenuItem;

/**
 * The home page: the menu's tiles, the badges, exit, logout and clear cache
 */
public class HomeFragment extends BaseHomeFragment
{
    private LinearLayout tiles;
    private TextView messageBadge;
    private TextView notificationBadge;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Items are loaded here, before onCreateView, because showTiles reads them there.
        initItems();
        checkRequirement();
        checkBuildStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SessionState session = SessionState.get(requireContext());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);

        // Both badges start hidden (see badge) until an update reports something new.
        messageBadge = badge(session.getString(65), 0xFF1565C0);
        notificationBadge = badge(session.getString(66), 0xFFC62828);
        layout.addView(messageBadge);
        layout.addView(notificationBadge);

        tiles = new LinearLayout(requireContext());
        tiles.setOrientation(LinearLayout.VERTICAL);
        layout.addView(tiles);
        showTiles();

        layout.addView(button(getExitTerm(), v -> exitApp()));
        layout.addView(button(session.getString(63), v -> clearSession()));
        layout.addView(button(session.getString(64), v -> clearCache()));

        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(layout);
        return scroll;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every return to the page, not only the first show, so update checks repeat each
        // time it comes back into view.
        fetchUpdates(false, false);
    }

    // rebuild the tiles from the session
    void showItems()
    {
        initItems();
        // tiles is null until onCreateView runs. A refresh before then only reloads the items,
        // which are drawn when the view is built.
        if (tiles != null)
            showTiles();
    }

    private void showTiles()
    {
        tiles.removeAllViews();
        SessionState session = SessionState.get(requireContext());
        // Each tile is labelled with field 1 of its item's code. It opens the item's target, with
        // the target's template and module ids and the current display mode.
        for (final MenuItem item : items)
            tiles.addView(button(session.getStringForCode(item.code, 1), v -> dispatchAction(
                    item.target.getTemplateId(), item.target.getModuleId(), displayMode, item.target)));
    }

    private Button button(String text, View.OnClickListener listener)
    {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private TextView badge(String text, int colour)
    {
        TextView badge = new TextView(requireContext());
        badge.setText(text);
        badge.setTextColor(0xFFFFFFFF);
        badge.setBackgroundColor(colour);
        badge.setPadding(16, 8, 16, 8);
        badge.setVisibility(View.GONE);
        return badge;
    }

    @Override
    protected void updateNotificationBadge(boolean isNew)
    {
        // The badges are null before onCreateView, so updates that arrive earlier don't show.
        if (notificationBadge != null)
            notificationBadge.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void updateMessageBadge(boolean isNew)
    {
        if (messageBadge != null)
            messageBadge.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }
}
