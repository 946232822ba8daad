package app.pages;

import app.home.ModulePage;

/**
 * A document list in the newer style
 */
public class ModernListPage extends ModulePage
{
}
