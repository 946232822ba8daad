package au.com.entegy.evie.Core.Page;

import android.app.Activity;

/**
 * The floorplan of a module; the module's ids come in the extras
 */
public class CorePageFloorplan extends Activity
{
}
