package app.fragments;

import app.home.ModulePage;

/**
 * A reference module
 */
public class ReferencePage extends ModulePage
{
}
