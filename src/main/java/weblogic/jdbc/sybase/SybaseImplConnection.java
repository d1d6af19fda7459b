package weblogic.jdbc.sybase;

import java.nio.charset.Charset;

import weblogic.jdbc.sybasebase.ddav;
import weblogic.jdbc.sybasebase.ddbo;
import weblogic.jdbc.sybasebase.ddc0;

/**
 * Connection to an ASE server.
 */
public class SybaseImplConnection extends ddc0
{
    // catalog replies carry the type code in column 14; without k in 16
    public boolean k;
    // TIME stays 92; without o it is reported as TIMESTAMP 93
    public boolean o;
    // SQL text last sent
    public Object i;
    // negative: a cursor result is held over commit; -1: a handed-out text/image gives up its data
    public int v;
    // charset of the server's character data; null: CHAR and VARCHAR stay bytes
    public Charset j;

    /**
     * az, a0 and a_ hand out empty values typed 4, 10 and 3: the Integer, String and Short codes
     * that a(Object, ddbo) uses.
     */
    public ddav az()
    {
	return new ddav(4);
    }

    public ddav a0()
    {
	return new ddav(10);
    }

    public ddav a_()
    {
	return new ddav(3);
    }

    // a value typed from its Java class
    public ddav a(Object o, ddbo settings)
    {
	// Boolean is 1, byte[] 2, Short 3, Integer 4 and String 10. Any other class, Long included,
	// gets 0.
	ddav x = new ddav(o instanceof Short ? 3 : o instanceof Integer ? 4 : o instanceof String ? 10
			  : o instanceof byte[] ? 2 : o instanceof Boolean ? 1 : 0);
	x.d = o;
	return x;
    }
}
