package app.pages;

import app.home.ModulePage;

/**
 * A map module
 */
public class MapPage extends ModulePage
{
}
