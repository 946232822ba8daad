package app.template;

import java.util.HashMap;

/**
 * Values a page hands on to the module it opens
 */
public class PluginData
{
    /**
     * Starts empty, never null.
     */
    public HashMap<String, Object> values = new HashMap<>();
}
