package app.pages;

import app.home.WebFragment;

/**
 * A web module
 */
public class WebPage extends WebFragment
{
}
