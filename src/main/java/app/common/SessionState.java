/*
 * Holds one session for the process, whose JSON data is read from session.elf in the files folder.
 * Texts, module lists, features, capabilities and remote files are looked up in that data. Module
 * fields instead come from template JSON through TemplateRouter.loadTemplateJson, on every field
 * read. Profile, points and status are set by callers and kept only in memory. newRequest starts
 * each server request from the user id, the app version and the selected site and project.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Code;
import app.template.TemplateRouter;

/**
 * The signed in session: the session data file, the user's profile, and module fields read from
 * the template files
 */
public class SessionState
{
    private static SessionState instance;

    private final Context context;
    private JSONObject data = new JSONObject();

    public String userId = "";
    public JSONObject profile;
    public JSONObject points;
    public int status;
    public boolean refreshRequired;
    public boolean forceRefresh;

    private SessionState(Context context)
    {
        // Stores the application context, not the caller's; this is what get compares against.
        this.context = context.getApplicationContext();
    }

    public static synchronized SessionState get(Context context)
    {
        // A new instance is built, and its file read, only when there is none yet or the
        // application context differs. An existing instance is returned without reading the file
        // again, so call load to pick up a newer file.
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new SessionState(context);
            instance.load();
        }
        return instance;
    }

    // (re)read the session data the loader stored
    public void load()
    {
        // Reset first, so a missing or unreadable file leaves empty data rather than the previous
        // session's.
        data = new JSONObject();
        try
        {
            File file = Prefs.getFile(context, "session.elf");
            if (file.exists())
                data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        catch (Exception e)
        {
            AppLog.warn(e.getMessage());
        }
        // optString gives "" when the data has no userId, as with no file.
        userId = data.optString("userId");
    }

    public JSONObject getData()
    {
        // Returns the field itself, so changes a caller makes to it show in every later lookup.
        return data;
    }

    // the base request every call to the server starts from
    public static JSONObject newRequest(Context context)
    {
        JSONObject request = new JSONObject();
        try
        {
            request.put("userId", get(context).userId);
            // If the package lookup throws, the remaining puts are skipped, and the request
            // carries only userId.
            request.put("appVersion", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
            // Empty text until a site or project has been chosen and stored under these keys, as
            // showSelectPage does.
            request.put("site", Prefs.getString(context, "KEY_SELECT_SITE"));
            request.put("project", Prefs.getString(context, "KEY_SELECT_PROJECT"));
        }
        catch (JSONException | PackageManager.NameNotFoundException e)
        {
            AppLog.warn(e.getMessage());
        }
        return request;
    }

    public static JSONObject buildParams(Context context)
    {
        return newRequest(context);
    }

    public void setProfile(JSONObject profile)
    {
        this.profile = profile;
    }

    public void setProfilePoints(String rawPoints) throws JSONException
    {
        // Text that isn't a JSON object throws before the assignment, so the previous points stay.
        points = new JSONObject(rawPoints);
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    // UI text by id
    public String getString(int id)
    {
        // Texts are keyed by the id as text: getString(300) reads texts["300"]. A missing texts
        // object or id gives "".
        return data.optJSONObject("texts") == null ? "" : data.optJSONObject("texts").optString("" + id);
    }

    public String getText(int id)
    {
        return getString(id);
    }

    // a field of a module, kept in its template's file
    public String getString(int templateId, int moduleId, int field)
    {
        try
        {
            // Any failure along the path gives "" through the catch: no template, no modules
            // object, or no entry for the module id. A missing field gives "" through optString.
            return TemplateRouter.loadTemplateJson(context, templateId)
                    .getJSONObject("modules").getJSONObject("" + moduleId).optString("" + field);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public String getStringForCode(Code code, int field)
    {
        return getString(code.getTemplateId(), code.getModuleId(), field);
    }

    public int getInt(int templateId, int moduleId, int field)
    {
        try
        {
            // An empty or non-numeric field becomes 0, so a missing field and a field of "0" read
            // the same.
            return Integer.parseInt(getString(templateId, moduleId, field));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public int getCounter(int templateId, int moduleId, int field)
    {
        return getInt(templateId, moduleId, field);
    }

    public int getStatus(int templateId, int moduleId, int field)
    {
        return getInt(templateId, moduleId, field);
    }

    public boolean hasModule(int moduleId)
    {
        return contains("modules", moduleId);
    }

    public boolean hasFeature(int feature)
    {
        return contains("features", feature);
    }

    // capabilities are bits of one number
    public boolean hasCapability(int capability)
    {
        // Capabilities form a bit mask. With capabilities 5 (binary 101), checking 4 is true and
        // checking 2 is false. With no stored value, every check is false.
        return (data.optInt("capabilities") & capability) != 0;
    }

    public boolean hasRemoteFile(String filename)
    {
        return contains("files", filename);
    }

    private boolean contains(String list, Object value)
    {
        JSONArray array = data.optJSONArray(list);
        // Values are compared as text, so module 12 matches both 12 and "12" in the list. A
        // missing list matches nothing.
        for (int i = 0; array != null && i < array.length(); i++)
            if (String.valueOf(value).equals(array.optString(i))) return true;
        return false;
    }

    // a value of the stored profile
    public String getStoredValue(String key, String fallback)
    {
        // Returns fallback until setProfile has been given a non-null profile.
        return profile == null ? fallback : profile.optString(key, fallback);
    }

    public String getPreference(String key) throws JSONException
    {
        // The profile must be set first, and getString throws JSONException when the key is
        // absent.
        return profile.getString(key);
    }
}
