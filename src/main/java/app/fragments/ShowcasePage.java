package app.fragments;

import app.home.ModulePage;

/**
 * A showcase module
 */
public class ShowcasePage extends ModulePage
{
}
