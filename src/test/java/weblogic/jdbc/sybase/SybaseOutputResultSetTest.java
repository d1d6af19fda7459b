/*
 * Tests SybaseOutputResultSet on catalog replies written by AseServer. open builds the reply from
 * the given rows, wraps it in ddn and then ddp, sets the kind on a new dddd and passes the result
 * set to it, and asserts that the first a(0) returns true. Each test then changes fields on the
 * shared connection c, or on rs.b, between reads and asserts what a(column, type) returns, so one
 * row is often read again under other settings.
 */
package weblogic.jdbc.sybase;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import org.junit.Test;

import ase.AseServer;
import weblogic.jdbc.sybase.tds.ddn;
import weblogic.jdbc.sybase.tds.ddp;
import weblogic.jdbc.sybasebase.dddd;
import weblogic.jdbc.sybasebase.ddde;

public class SybaseOutputResultSetTest
{
    /**
     * JUnit builds a new instance for each test method, so field changes to this connection do not
     * carry over between tests.
     */
    final SybaseImplConnection c = SybaseResultSetTest.connection(true);

    // a catalog reply of the given kind, on its first row; Integer columns are INTN(4), Short INTN(2), others VARCHAR
    SybaseOutputResultSet open(int kind, Object[]... rows) throws Exception
    {
	// Formats come from the first row only, as a type and a length for each column, so later rows
	// need the same value class in each column. A null in the first row gives 0x27 with length 60,
	// and (short) 3 gives 0x26 with length 2.
	int[] format = new int[2 * rows[0].length];
	for (int k = 0; k < rows[0].length; k++)
	{
	    Object v = rows[0][k];
	    format[2 * k] = v instanceof Number ? 0x26 : 0x27;
	    format[2 * k + 1] = v instanceof Integer ? 4 : v instanceof Short ? 2 : 60;
	}
	AseServer server = new AseServer(UTF_8).format(format);
	for (Object[] row : rows)
	    server.row(row);
	dddd statement = new dddd(c);
	statement.l = kind;
	SybaseOutputResultSet rs = new SybaseOutputResultSet(new ddp(new ddn(c, server.done(false, rows.length).reply())));
	statement.a(rs);
	assertTrue(rs.a(0));
	return rs;
    }

    // a row of n columns holding the values given as column, value, column, value...
    static Object[] cols(int n, Object... at)
    {
	Object[] row = new Object[n];
	// The pairs are 1-based column numbers followed by values, and columns not named stay null.
	// For example cols(3, 2, "x") gives {null, "x", null}, and an odd number of arguments throws
	// ArrayIndexOutOfBoundsException.
	for (int k = 0; k < at.length; k += 2)
	    row[(Integer) at[k] - 1] = at[k + 1];
	return row;
    }

    @Test
    public void rewritesProcedureColumns() throws Exception
    {
	// Both rows hold "2" in column 5. The expected value is 4 when c.i marks that parameter with
	// output or out, 1 when it does not, and the raw 2 once c.i is null.
	c.i = "exec p;2 @a = 1 output, @b = 2";
	Object[] a = cols(17, 3, "p;2", 4, "@a", 5, "2", 10, "NULL", 13, "NULL", 17, " 12");
	Object[] b = cols(17, 3, "p;2", 4, "@b", 5, "2", 10, "NULL", 13, "NULL", 17, " 12");
	SybaseOutputResultSet rs = open(6, a, b);
	assertEquals("p", rs.a(3, 12).d);
	assertEquals((short) 4, rs.a(5, 5).d);
	assertEquals((short) 12, rs.a(6, 5).d);
	assertNull(rs.a(10, 5).d);
	assertNull(rs.a(13, 12).d);
	// After this second a(0), the expected values follow @b, which only the text "@b = 2 out"
	// marks as output.
	assertTrue(rs.a(0));
	assertEquals((short) 1, rs.a(5, 5).d);
	c.i = "exec p;2 @a = 1, @b = 2 out";
	assertEquals((short) 4, rs.a(5, 5).d);
	c.i = "exec p;2 @a = 1, @b = ba";
	assertEquals((short) 1, rs.a(5, 5).d);
	c.a.q = 1;
	assertEquals("p;2", rs.a(3, 12).d);
	c.i = null;
	assertEquals((short) 2, rs.a(5, 5).d);
    }

    @Test
    public void rewritesColumns() throws Exception
    {
	// without k the type code is in column 16
	SybaseOutputResultSet rs = open(2, cols(16, 6, "time", 7, 8, 16, (short) 92));
	// With c.o false, code 92 from column 16 is expected as 93 in column 5 and as 19 in column 7.
	// Once c.o is set, the raw 92 and 8 are expected.
	assertEquals((short) 93, rs.a(5, 5).d);
	assertEquals(19, rs.a(7, 4).d);
	assertEquals((short) 92, rs.a(14, 5).d);
	assertEquals("NO", rs.a(23, 12).d);
	c.o = true;
	assertEquals((short) 92, rs.a(5, 5).d);
	assertEquals(8, rs.a(7, 4).d);

	c.k = true;
	// With k set, the code is in column 14. The "identity" type name leads to "YES" in column 23,
	// where the "time" row gave "NO".
	rs = open(2, cols(14, 6, "int identity", 14, (short) -8), cols(14, 14, (short) -9), cols(14, 14, (short) -10));
	assertEquals("YES", rs.a(23, 12).d);
	// Expected column 5 when c.a.p is false: -8 gives -15, -9 stays -9, and -10 gives -16. When it
	// is true: -8 gives 1, -9 gives 12, and -10 gives -1.
	for (short code : new short[] {-8, -9, -10})
	{
	    c.a.p = false;
	    assertEquals((short) (code == -9 ? -9 : code == -8 ? -15 : -16), rs.a(5, 5).d);
	    c.a.p = true;
	    assertEquals((short) (code == -8 ? 1 : code == -9 ? 12 : -1), rs.a(5, 5).d);
	    rs.a(0);
	}
    }

    @Test
    public void rewritesIndexInfo() throws Exception
    {
	// The null in column 4 is expected as Boolean.FALSE, and " 3" in column 8 is expected as the
	// short 3 despite its leading space.
	SybaseOutputResultSet rs = open(13, cols(8, 4, null, 8, " 3"));
	assertEquals(Boolean.FALSE, rs.a(4, -7).d);
	assertEquals((short) 3, rs.a(8, 5).d);
    }

    @Test
    public void rewritesNamesFromArguments() throws Exception
    {
	// Column 1 is expected to hold the value of column 2. Column 2 takes the second ddde argument
	// unless that argument is empty.
	SybaseOutputResultSet rs = open(15, cols(2, 1, "one", 2, "two"));
	assertEquals("two", rs.a(1, 12).d);
	rs.b.m = new ddde("cat", "from m");
	assertEquals("from m", rs.a(2, 12).d);
	rs.b.m = new ddde("cat", "");
	assertEquals("one", rs.a(2, 12).d);
    }

    @Test
    public void rewritesProcedures() throws Exception
    {
	c.a.q = 1;
	// The row has only three columns, yet columns 4, 8 and 9 are also read, and "p;1" is expected
	// split to "p" in column 3.
	SybaseOutputResultSet rs = open(5, cols(3, 3, "p;1"));
	assertEquals("p", rs.a(3, 12).d);
	assertNull(rs.a(4, 12).d);
	assertEquals(2, rs.a(8, 4).d);
	assertEquals("p;1", rs.a(9, 12).d);
    }

    @Test
    public void leavesOtherColumnsToTheResultSet() throws Exception
    {
	assertEquals("x", open(7, cols(1, 1, "x")).a(1, 12).d);
    }
}
