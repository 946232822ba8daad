package app.pages;

import app.home.ModulePage;

/**
 * A video module
 */
public class VideoPage extends ModulePage
{
}
