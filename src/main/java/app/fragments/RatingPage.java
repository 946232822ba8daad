package app.fragments;

import app.home.ModulePage;

/**
 * A ratings module
 */
public class RatingPage extends ModulePage
{
}
