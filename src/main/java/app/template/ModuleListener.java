/*
 * Click handler for a popup button: it first dismisses the popup, then asks TemplateRouter to show
 * the email dialog for the stored module, which is handled by EmailListener.
 */
package app.template;

import android.content.Context;
import android.view.View;

import app.widget.PopupDialog;

/**
 * The options dialog's first choice: send the module by email
 */
class ModuleListener implements View.OnClickListener
{
    final PopupDialog dialog;
    final Context context;
    final int moduleId;

    ModuleListener(PopupDialog dialog, Context context, int moduleId)
    {
        this.dialog = dialog;
        this.context = context;
        this.moduleId = moduleId;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        TemplateRouter.showEmailDialog(context, moduleId);
    }
}
