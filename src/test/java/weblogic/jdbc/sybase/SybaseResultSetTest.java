/*
 * Tests SybaseResultSet on TDS replies written by AseServer. open wraps the reply in a ddn for the
 * connection, then in a ddh when cursor is true or a ddp otherwise, builds the result set on that
 * and passes it to a new dddd on the same connection. connection gives a new SybaseImplConnection
 * whose j is UTF-8 or null. The tests set fields such as c.v before open and assert the values,
 * counts, warnings and errors that come back.
 */
package weblogic.jdbc.sybase;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLWarning;

import org.junit.Test;

import ase.AseServer;
import weblogic.jdbc.sybase.tds.ddh;
import weblogic.jdbc.sybase.tds.ddn;
import weblogic.jdbc.sybase.tds.ddp;
import weblogic.jdbc.sybasebase.dddd;

public class SybaseResultSetTest
{
    /**
     * AseServer.reply returns a new ByteArrayInputStream over the same bytes each time, so the
     * tests call it once for each open.
     */
    static SybaseResultSet open(SybaseImplConnection c, InputStream reply, boolean cursor)
    {
	ddn n = new ddn(c, reply);
	SybaseResultSet rs = new SybaseResultSet(cursor ? new ddh(n) : new ddp(n));
	new dddd(c).a(rs);
	return rs;
    }

    static SybaseImplConnection connection(boolean charset)
    {
	SybaseImplConnection c = new SybaseImplConnection();
	c.j = charset ? UTF_8 : null;
	return c;
    }

    @Test
    public void readsRowsOffTheReply() throws Exception
    {
	// fixed() gives 0x38 a length of 4, 0x26 takes its length of 4 from the format, and lob()
	// treats 0x23 and 0x22 as text and image types with a 4-byte data length. The second row is
	// all NULL after its first column.
	AseServer server = new AseServer(UTF_8).format(0x38, 4, 0x26, 4, 0x27, 30, 0x23, 100, 0x22, 100)
	    .row(1, 10, "one", "first text", new byte[] {1, 2})
	    .row(2, null, null, null, null)
	    .done(false, 2);
	SybaseResultSet rs = open(connection(true), server.reply(), false);
	assertTrue(rs.a(0));
	assertEquals(1, rs.a(1, 4).d);
	assertEquals(10, rs.a(2, 4).d);
	assertEquals("one", rs.a(3, 12).d);
	assertEquals("first text", rs.a(4, -1).d);
	assertEquals(17, rs.a(4, -1).w);
	assertEquals("first text", ((Clob) rs.a(4, 20).d).getSubString(1, 10));
	assertArrayEquals(new byte[] {1, 2}, (byte[]) rs.a(5, -4).d);
	assertArrayEquals(new byte[] {1, 2}, ((Blob) rs.a(5, 19).d).getBytes(1, 2));
	assertTrue(rs.a(0));
	assertEquals(2, rs.a(1, 4).d);
	for (int col = 2; col <= 5; col++)
	    assertNull(rs.a(col, 12).d);
	// Two rows are followed by DONE, so a third a(0) is expected to return false.
	assertFalse(rs.a(0));

	InputStream reply = server.reply();
	rs = open(connection(true), reply, false);
	assertTrue(rs.a(0));
	// After b(), no bytes of the reply are expected to remain, and a(0) then returns false.
	rs.b();
	assertEquals(0, reply.available());
	assertFalse(rs.a(0));
    }

    @Test
    public void convertsCharacterDataAsAsked() throws Exception
    {
	AseServer server = new AseServer(UTF_8).format(0x27, 30).row("abc").done(false, 1);
	SybaseResultSet rs = open(connection(true), server.reply(), false);
	rs.a(0);
	// Type -999 is expected to give the raw bytes whether j is UTF-8 or null. Since "abc" is
	// ASCII, getBytes() matches them under any default charset.
	assertArrayEquals("abc".getBytes(), (byte[]) rs.a(1, -999).d);
	assertEquals(2, rs.a(1, -999).w);
	assertEquals("abc", rs.a(1, 12).d);

	rs = open(connection(false), server.reply(), false);
	rs.a(0);
	assertEquals("abc", rs.a(1, 12).d);
	assertArrayEquals("abc".getBytes(), (byte[]) rs.a(1, -999).d);
    }

    @Test
    public void handedOutLobGivesUpItsDataOnlyWhenVIsMinusOne() throws Exception
    {
	AseServer server = new AseServer(UTF_8).format(0x22, 10).row(new byte[] {7}).done(false, 1);
	// The Blob read is non-null in both cases. The later -4 read is expected to be null only when
	// v is -1.
	for (int v : new int[] {0, -1})
	{
	    SybaseImplConnection c = connection(true);
	    c.v = v;
	    SybaseResultSet rs = open(c, server.reply(), false);
	    rs.a(0);
	    assertNotNull(rs.a(1, 19).d);
	    assertEquals(v == -1, rs.a(1, -4).d == null);
	}
    }

    @Test
    public void cursorReplyIsHeldAndLimitedToMaxRows() throws Exception
    {
	AseServer server = new AseServer(UTF_8).format(0x38, 4).row(1).row(2).done(false, 2);
	SybaseImplConnection c = connection(true);
	c.v = -2;
	// With v at -2, the plain reply reports 2 and the cursor reply reports 1. After rs.b.n = 1 and
	// b(10), one row comes back, and resetting v to 0 gives 2.
	assertEquals(2, open(c, server.reply(), false).d());
	SybaseResultSet rs = open(c, server.reply(), true);
	assertEquals(1, rs.d());
	rs.b.n = 1;
	rs.b(10);
	assertTrue(rs.a(0));
	assertFalse(rs.a(0));
	c.v = 0;
	assertEquals(2, rs.d());
    }

    @Test
    public void messagesOfSeverityTenAreWarningsAndHigherAreErrors() throws Exception
    {
	// There is no DONE token. Severity 10 before the row is expected as a warning in rs.e, and
	// severity 11 after it is expected as an SQLException that carries the number and text.
	AseServer server = new AseServer(UTF_8).format(0x38, 4).eed(100, 10, "note").row(1).eed(200, 11, "bad");
	SybaseResultSet rs = open(connection(true), server.reply(), false);
	assertTrue(rs.a(0));
	assertEquals(100, ((SQLWarning) rs.e.get(0)).getErrorCode());
	try
	{
	    rs.a(0);
	    fail();
	}
	catch (SQLException x)
	{
	    assertEquals(200, x.getErrorCode());
	    assertEquals("bad", x.getMessage());
	}
    }
}
