package app.pages;

import java.util.HashMap;

import app.home.ModulePage;

/**
 * A list module of a layout url, with the values handed on to it
 */
public class ListPage extends ModulePage
{
    public HashMap extras;

    /**
     * Keeps the caller's map itself, so the caller's later changes show here.
     */
    public void setExtras(HashMap extras)
    {
        this.extras = extras;
    }
}
