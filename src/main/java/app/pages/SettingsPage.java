package app.pages;

import app.home.ModulePage;

/**
 * The settings page
 */
public class SettingsPage extends ModulePage
{
}
