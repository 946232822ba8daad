package app.modules;

import app.home.ModulePage;

/**
 * The detail of a module
 */
public class ModuleDetailPage extends ModulePage
{
}
