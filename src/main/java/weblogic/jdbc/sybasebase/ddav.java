package weblogic.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * One data value: its type code w and its value d (null for NULL).
 */
public class ddav
{
    public int w;
    public Object d;

    public ddav(int w)
    {
	this.w = w;
    }

    // a new String value
    public static ddav a(ddbo settings)
    {
	return new ddav(10);
    }

    public void a(int w, Object d)
    {
	this.w = w;
	this.d = d;
    }

    public void a(String s)
    {
	a(10, s);
    }

    public void a(short s)
    {
	a(3, s);
    }

    public void b(int i)
    {
	a(4, i);
    }

    // sets the value and keeps the type
    public void a(Object o)
    {
	d = o;
    }

    public void d()
    {
	d = null;
    }

    /**
     * NULL counts as 0, and a Number is cut by intValue. Text is trimmed and parsed, so " 42 "
     * gives 42; anything else throws 22018.
     */
    public int f(BaseMessages m)
	throws SQLException
    {
	if (d == null)
	    return 0;
	if (d instanceof Number)
	    return ((Number) d).intValue();
	try
	{
	    return Integer.parseInt(d.toString().trim());
	}
	catch (NumberFormatException x)
	{
	    throw new SQLException(m.getMessage(6190, new Object[] {d}, false), "22018");
	}
    }
}
