package app.template;

import app.home.ModulePage;

/**
 * A module shown by its template alone
 */
public class TemplatePage extends ModulePage
{
}
