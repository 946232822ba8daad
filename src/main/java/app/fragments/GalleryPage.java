package app.fragments;

import app.home.ModulePage;

/**
 * A gallery module
 */
public class GalleryPage extends ModulePage
{
}
