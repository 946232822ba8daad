package app.pages;

import app.home.ModulePage;

/**
 * A module shown as a home page
 */
public class HomePage extends ModulePage
{
}
