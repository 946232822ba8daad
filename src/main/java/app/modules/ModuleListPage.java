package app.modules;

import app.home.ModulePage;

/**
 * A list of modules
 */
public class ModuleListPage extends ModulePage
{
}
