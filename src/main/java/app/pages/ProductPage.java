package app.pages;

import app.home.ModulePage;
import app.template.TemplateData;

/**
 * A product module, and the module it was reached from
 */
public class ProductPage extends ModulePage
{
    public int parentId;

    public void setupWith(TemplateData layout, int moduleId)
    {
        // Passes null as the third setup value. The parent id is set apart.
        setup(layout, moduleId, null);
    }

    public void setParentId(int parentId)
    {
        this.parentId = parentId;
    }
}
