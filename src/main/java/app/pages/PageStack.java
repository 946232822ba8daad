package app.pages;

import app.home.ModulePage;

/**
 * A stack of the module's pages
 */
public class PageStack extends ModulePage
{
}
