/*
 * Holds the arguments of one module open so the loader can finish it later in one of three ways.
 * open goes to TemplateRouter.openTemplate. retry calls openModuleWithRetry again with level
 * raised by one. fail shows a long toast with the session's open-failed text.
 */
package app.template;

import android.content.Context;
import android.widget.Toast;

import app.common.AppLog;
import app.common.SessionState;
import app.common.TabHost;
import app.model.SelectableItem;

/**
 * Carries an open through the template loader
 */
class TemplateLoaderResult
{
    final Context context;
    final TabHost tab;
    final int templateId;
    final int moduleId;
    final Object pluginData;
    final SelectableItem options;
    final int fragStack;
    /**
     * retry passes level on raised by one, so a first fetch at level 0 retries at level 1.
     */
    final int level;

    TemplateLoaderResult(Context context, TabHost tab, int templateId, int moduleId, Object pluginData,
                         SelectableItem options, int fragStack, int level)
    {
        this.context = context;
        this.tab = tab;
        this.templateId = templateId;
        this.moduleId = moduleId;
        this.pluginData = pluginData;
        this.options = options;
        this.fragStack = fragStack;
        this.level = level;
    }

    // the file is there
    void open()
    {
        // The file is already there, so this calls openTemplate, which takes no level.
        TemplateRouter.openTemplate(context, tab, templateId, moduleId, pluginData, options, fragStack);
    }

    // the file was just fetched: try again one level deeper
    void retry()
    {
        TemplateRouter.openModuleWithRetry(context, tab, templateId, moduleId, pluginData, options, fragStack, level + 1);
    }

    void fail()
    {
        Toast.makeText(context, SessionState.get(context).getText(AppLog.TEXT_OPEN_FAILED), Toast.LENGTH_LONG).show();
    }
}
