package app.pages;

import app.home.ModulePage;

/**
 * A reminder module
 */
public class ReminderPage extends ModulePage
{
}
