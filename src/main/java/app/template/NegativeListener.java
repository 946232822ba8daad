/*
 * Click handler that dismisses its popup, then acts on whether it was given link text: null
 * exports the module's document through TemplateRouter, and any other value is opened as a URL by
 * Navigator.
 */
package app.template;

import android.content.Context;
import android.view.View;

import app.util.Navigator;
import app.widget.PopupDialog;

/**
 * The options dialog's alternate choice: the link's page, or with none the module's document
 */
class NegativeListener implements View.OnClickListener
{
    final PopupDialog dialog;
    final String htmlContent;
    final Context context;
    final int moduleId;

    NegativeListener(PopupDialog dialog, String htmlContent, Context context, int moduleId)
    {
        this.dialog = dialog;
        this.htmlContent = htmlContent;
        this.context = context;
        this.moduleId = moduleId;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        // An empty string is not null, so it still goes to openLink.
        if (htmlContent == null)
            TemplateRouter.exportDocument(context, moduleId);
        else
            Navigator.openLink(context, htmlContent);
    }
}
