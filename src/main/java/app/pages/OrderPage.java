package app.pages;

import app.home.ModulePage;

/**
 * An order module
 */
public class OrderPage extends ModulePage
{
}
