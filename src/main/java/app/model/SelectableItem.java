package app.model;

import org.json.JSONObject;

/**
 * An item a page lists and the user can pick
 */
public interface SelectableItem
{
    /**
     * Code answers with its module id here.
     */
    int getItemId();

    /**
     * May be null; a Code returns its data as it was set.
     */
    JSONObject getItemData();
}
