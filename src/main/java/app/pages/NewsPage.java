package app.pages;

import app.home.ModulePage;

/**
 * A news module
 */
public class NewsPage extends ModulePage
{
}
