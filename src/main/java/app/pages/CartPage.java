package app.pages;

import app.home.ModulePage;

/**
 * A shopping cart module
 */
public class CartPage extends ModulePage
{
}
