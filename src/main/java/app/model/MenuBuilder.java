package app.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;

import app.common.Prefs;
import app.common.SessionState;

/**
 * Builds the menu from the session data, and answers what a module allows
 */
public class MenuBuilder
{
    // the module field that holds its access bits
    static final int FIELD_ACCESS = 90;

    // bit of a module that only a signed in user may open
    static final int ACCESS_MEMBERS = 1;

    public static ArrayList<MenuItem> buildMenu(Context context)
    {
        ArrayList<MenuItem> items = new ArrayList<>();
        JSONArray menu = SessionState.get(context).getData().optJSONArray("menu");
        // A null menu gives an empty list.
        for (int i = 0; menu != null && i < menu.length(); i++)
        {
            // Each tile is an array of the module id, then the template id.
            JSONArray tile = menu.optJSONArray(i);
            Code code = new Code(tile.optInt(0), tile.optInt(1));
            // The tile shows and opens the same code.
            items.add(new MenuItem(code, code));
        }
        return items;
    }

    // the code a module links to: fields 131 and 132 hold its template and module ids
    public static Code findCode(Context context, int templateId, int moduleId)
    {
        SessionState session = SessionState.get(context);
        // Code takes the module id first, so field 132 goes first and 131 second.
        return new Code(session.getInt(templateId, moduleId, 132), session.getInt(templateId, moduleId, 131));
    }

    public static boolean isLocked(Context context, int templateId, int moduleId)
    {
        // Locked only when the module has the members bit and no profile is signed in.
        return canAccess(context, new Code(moduleId, templateId), ACCESS_MEMBERS) &&
                SessionState.get(context).profile == null;
    }

    public static boolean hasTemplate(Context context, int templateId, int level)
    {
        // Only the file "<templateId>.elf" is checked, e.g. 5 looks for "5.elf".
        return Prefs.getFile(context, templateId + ".elf").exists();
    }

    public static boolean canAccess(Context context, Code code, int access)
    {
        // True when any bit of access is set in field 90, e.g. 3 & 1 = 1 gives true.
        return (SessionState.get(context).getInt(code.getTemplateId(), code.getModuleId(), FIELD_ACCESS) & access) != 0;
    }
}
