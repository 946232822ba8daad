package app.pages;

import app.home.ModulePage;

/**
 * A text module
 */
public class TextPage extends ModulePage
{
}
