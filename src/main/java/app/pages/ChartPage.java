package app.pages;

import app.home.ModulePage;

/**
 * A chart module
 */
public class ChartPage extends ModulePage
{
}
