/*
 * A module page that also holds the code it shares, set through setCode.
 */
package app.fragments;

import app.home.ModulePage;
import app.model.Code;

/**
 * Shares a link module
 */
public class ShareTool extends ModulePage
{
    public Code code;

    public void setCode(Code code)
    {
        this.code = code;
    }
}
