package app.pages;

import app.home.ModulePage;
import app.model.Code;

/**
 * A photo module, and the code it was opened from
 */
public class PhotoPage extends ModulePage
{
    public Code code;

    /**
     * Keeps the code as given.
     */
    public void setCode(Code code)
    {
        this.code = code;
    }
}
