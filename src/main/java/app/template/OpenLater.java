/*
 * A TemplateLoaderResult that also listens for fragment attaches. The first attach reported by its
 * manager removes the listener and reopens the stored module through
 * TemplateRouter.openModuleWithRetry at the same level. The listener must have been registered on
 * the same manager that is passed in here.
 */
package app.template;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import app.common.TabHost;
import app.model.SelectableItem;

/**
 * Opens a module once the parent fragment is attached, then stops listening
 */
class OpenLater extends TemplateLoaderResult implements FragmentOnAttachListener
{
    final FragmentManager fragmentManager;

    OpenLater(Context context, TabHost tab, int templateId, int moduleId, Object pluginData,
              SelectableItem options, int fragStack, int level, FragmentManager fragmentManager)
    {
        super(context, tab, templateId, moduleId, pluginData, options, fragStack, level);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager manager, @NonNull Fragment fragment)
    {
        // The listener is removed before the open, so later attaches, including any the open
        // itself causes, do not run it again.
        fragmentManager.removeFragmentOnAttachListener(this);
        TemplateRouter.openModuleWithRetry(context, tab, templateId, moduleId, pluginData, options, fragStack, level);
    }
}
