package weblogic.jdbc.sybasebase;

/**
 * Arguments of a catalog call.
 */
public class ddde
{
    public Object[] b;

    public ddde(Object... b)
    {
	this.b = b;
    }

    // the i-th argument, 1-based
    public Object a(int i)
    {
	// a(1) is b[0]. Anything outside 1..length throws ArrayIndexOutOfBoundsException.
	return b[i - 1];
    }
}
