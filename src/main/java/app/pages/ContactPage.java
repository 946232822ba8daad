package app.pages;

import app.home.ModulePage;

/**
 * A contact module
 */
public class ContactPage extends ModulePage
{
}
