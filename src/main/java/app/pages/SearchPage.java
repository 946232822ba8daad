package app.pages;

import app.home.ModulePage;

/**
 * A search module
 */
public class SearchPage extends ModulePage
{
}
