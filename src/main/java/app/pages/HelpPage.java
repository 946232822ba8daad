package app.pages;

import app.home.ModulePage;

/**
 * The help page
 */
public class HelpPage extends ModulePage
{
}
