package app.pages;

import app.home.ModulePage;

/**
 * A PDF document module
 */
public class PdfPage extends ModulePage
{
}
