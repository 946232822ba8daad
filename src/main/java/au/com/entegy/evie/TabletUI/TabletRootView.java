package au.com.entegy.evie.TabletUI;

import app.home.MainActivity;

/**
 * The main screen of a tablet
 */
public class TabletRootView extends MainActivity
{
}
