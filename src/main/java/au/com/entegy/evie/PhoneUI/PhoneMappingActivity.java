package au.com.entegy.evie.PhoneUI;

import android.app.Activity;

/**
 * The map of a module on a phone; the module's ids come in the extras
 */
public class PhoneMappingActivity extends Activity
{
}
