package app.modules;

import app.home.ModulePage;

/**
 * A grid of modules
 */
public class ModuleGridPage extends ModulePage
{
}
