package au.com.entegy.evie.Core.Page;

import android.app.Activity;

/**
 * A module's page over the whole screen; the module's ids come in the extras
 */
public class CorePageFullscreenWebviewActivity extends Activity
{
}
