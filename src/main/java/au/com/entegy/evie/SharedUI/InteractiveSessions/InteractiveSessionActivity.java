package au.com.entegy.evie.SharedUI.InteractiveSessions;

import android.app.Activity;

/**
 * The player of an interactive session; the module's ids come in the extras
 */
public class InteractiveSessionActivity extends Activity
{
}
