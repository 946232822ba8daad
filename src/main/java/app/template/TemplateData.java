/*
 * Holds a template's layout settings, filled by parse from a JSON object; a missing key gets a
 * default instead of throwing. Each item becomes a Code with the template's id and its own JSON,
 * and sections becomes a list of strings.
 */
package app.template;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Code;

/**
 * A template's layout, read from its file
 */
public class TemplateData
{
    public int id;
    public int flags;
    public int count;
    public int spacing;
    public boolean visible;
    public boolean editable;
    public int version;
    public int padding;
    public int margin;
    public int type;
    public int sortOrder;
    public int position;
    public int category;
    public String layoutUrl;
    public ArrayList<Code> items;
    public ArrayList<String> sections;

    public void parse(JSONObject data)
    {
        id = data.optInt("id");
        flags = data.optInt("flags");
        count = data.optInt("count");
        spacing = data.optInt("spacing");
        // visible defaults to true and version to 1; the other numbers default to 0 and editable
        // to false.
        visible = data.optBoolean("visible", true);
        editable = data.optBoolean("editable");
        version = data.optInt("version", 1);
        padding = data.optInt("padding");
        margin = data.optInt("margin");
        type = data.optInt("type");
        sortOrder = data.optInt("sortOrder");
        position = data.optInt("position");
        category = data.optInt("category");
        layoutUrl = data.optString("layoutUrl");

        // Both lists are rebuilt on each parse, so calling it again replaces the earlier items
        // instead of adding to them.
        items = new ArrayList<>();
        JSONArray list = data.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++)
        {
            // id is set above, so an item {"id":5} in template 3 becomes Code(5, 3); an entry that
            // is not an object makes optJSONObject return null, and this line then throws.
            Code item = new Code(list.optJSONObject(i).optInt("id"), id);
            item.data = list.optJSONObject(i);
            items.add(item);
        }

        sections = new ArrayList<>();
        list = data.optJSONArray("sections");
        // optString turns entries that are not strings into text.
        for (int i = 0; list != null && i < list.length(); i++)
            sections.add(list.optString(i));
    }
}
