/*
 * Decides whether a module's data is on the device by loading its template's JSON through
 * TemplateRouter and checking that the modules object has the module id as a key.
 */
package app.model;

import android.content.Context;

import org.json.JSONObject;

import app.template.TemplateRouter;

/**
 * Whether a module's data is on the device
 */
public class Availability
{
    public boolean available;

    public static Availability check(Context context, Code code)
    {
        Availability availability = new Availability();
        try
        {
            JSONObject template = TemplateRouter.loadTemplateJson(context, code.getTemplateId());
            // Keys are text, so module 12 is looked up as "12".
            availability.available = template != null &&
                    template.getJSONObject("modules").has("" + code.getModuleId());
        }
        catch (Exception e)
        {
            // A missing modules object also throws, so it counts as not available.
            availability.available = false;
        }
        return availability;
    }
}
