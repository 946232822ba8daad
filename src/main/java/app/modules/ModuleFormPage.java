package app.modules;

import app.home.ModulePage;

/**
 * A form of modules
 */
public class ModuleFormPage extends ModulePage
{
}
