package app.fragments;

import app.home.ModulePage;

/**
 * A clippings page
 */
public class ClipPage extends ModulePage
{
}
