package app.common;

import androidx.fragment.app.Fragment;

/**
 * The screen that shows the app's pages
 */
public interface TabHost
{
    /**
     * ActionDialog casts its host to MainActivity, so other implementations fail there.
     */
    void showPage(Fragment fragment, int stack, boolean addToBackStack);

    void showTab(String name);

    boolean isTablet();

    void attachFragment(Fragment fragment);
}
