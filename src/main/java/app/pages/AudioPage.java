package app.pages;

import app.home.ModulePage;

/**
 * An audio module
 */
public class AudioPage extends ModulePage
{
}
