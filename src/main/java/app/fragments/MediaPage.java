package app.fragments;

import app.home.ModulePage;

/**
 * A media module
 */
public class MediaPage extends ModulePage
{
}
