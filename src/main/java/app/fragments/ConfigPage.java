/*
 * Sets up the page from a template and module id, passing null for the selection options.
 */
package app.fragments;

import app.home.ModulePage;
import app.template.TemplateData;

/**
 * A config module
 */
public class ConfigPage extends ModulePage
{
    public void setTemplate(TemplateData layout, int moduleId)
    {
        setup(layout, moduleId, null);
    }
}
