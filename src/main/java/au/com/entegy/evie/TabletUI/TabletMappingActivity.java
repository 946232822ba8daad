package au.com.entegy.evie.TabletUI;

import android.app.Activity;

/**
 * The map of a module on a tablet; the module's ids come in the extras
 */
public class TabletMappingActivity extends Activity
{
}
