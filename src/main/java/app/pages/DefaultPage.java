package app.pages;

import app.home.ModulePage;

/**
 * A module with the default layout
 */
public class DefaultPage extends ModulePage
{
}
