package app.pages;

import app.home.ModulePage;

/**
 * A calendar module
 */
public class CalendarPage extends ModulePage
{
}
