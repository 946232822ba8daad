package app.model;

/**
 * A tile of the home page: the code it shows, and the code it opens
 */
public class MenuItem
{
    public final Code code;
    public final Code target;

    /**
     * Both may be the same code; buildMenu passes one code as both.
     */
    public MenuItem(Code code, Code target)
    {
        this.code = code;
        this.target = target;
    }
}
