package app.model;

import org.json.JSONObject;

/**
 * A module of a template; the template is the module's type
 */
public class Code implements SelectableItem
{
    final int moduleId;
    final int templateId;

    // what the template lists for this item, if anything
    public JSONObject data;

    /**
     * The module id comes first and the template id second.
     */
    public Code(int moduleId, int templateId)
    {
        this.moduleId = moduleId;
        this.templateId = templateId;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public int getTemplateId()
    {
        return templateId;
    }

    /**
     * The type is the template id.
     */
    public int getType()
    {
        return templateId;
    }

    @Override
    public int getItemId()
    {
        // As a listed item, a code is known by its module id.
        return moduleId;
    }

    @Override
    public JSONObject getItemData()
    {
        // Null unless a template listed this item.
        return data;
    }
}
