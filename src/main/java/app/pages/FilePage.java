package app.pages;

import app.home.ModulePage;

/**
 * A file module
 */
public class FilePage extends ModulePage
{
}
