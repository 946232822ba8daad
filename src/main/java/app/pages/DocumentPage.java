package app.pages;

import app.home.ModulePage;

/**
 * A document layout module
 */
public class DocumentPage extends ModulePage
{
}
