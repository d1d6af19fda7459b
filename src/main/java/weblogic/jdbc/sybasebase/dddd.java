package weblogic.jdbc.sybasebase;

/**
 * A statement: the result sets it runs belong to it.
 */
public class dddd
{
    public ddc0 a;
    // kind of catalog call; 0 for a plain query
    public int l;
    public ddde m;
    // max rows, 0 for none
    public int n;

    public dddd(ddc0 a)
    {
	this.a = a;
    }

    public int x()
    {
	return n;
    }

    // hands a result set its statement and messages
    public void a(ddc3 r)
    {
	// Replaces any earlier statement of r; each call gives r its own BaseMessages.
	r.b = this;
	r.d = new BaseMessages();
    }
}
