package app.pages;

import app.home.ModulePage;

/**
 * A form module
 */
public class FormPage extends ModulePage
{
}
