package weblogic.jdbc.sybase.tds;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;

import weblogic.jdbc.sybase.dda;
import weblogic.jdbc.sybasebase.BaseMessages;
import weblogic.sybaseutil.ddz;

/**
 * One reply of the server, read token by token off the communication's stream (TDS 5.0: ROWFMT,
 * ROW, DONE, DONEPROC, DONEINPROC and EED; integers little-endian). A row's columns are read on
 * demand, in order.
 */
public class ddp
{
    public ddn b;
    DataInputStream s;
    // formats of the columns
    ddo[] f;
    // columns of the current row; null when no row is current
    dda[] r;
    // columns of the current row read so far
    int n;
    // the reply has ended or is released
    boolean h;

    public ddp(ddn b)
    {
	this.b = b;
	s = new DataInputStream(b.a);
    }

    // next row: true at a ROW, false at the reply's end; warnings go to w
    public boolean b(List w)
	throws SQLException
    {
	try
	{
	    return a(w);
	}
	catch (IOException x)
	{
	    throw a(x);
	}
    }

    // drains the rest of the reply
    public void c(List w)
	throws SQLException
    {
	try
	{
	    while (a(w));
	}
	catch (IOException x)
	{
	    throw a(x);
	}
    }

    public void b()
    {
	h = true;
	r = null;
    }

    // reads the current row's columns up to col
    public void c(int col, int type)
	throws SQLException
    {
	try
	{
	    d(col);
	}
	catch (IOException x)
	{
	    throw a(x);
	}
    }

    public dda b(int col)
    {
	return r[col - 1];
    }

    public Object b(int col, int type)
	throws SQLException
    {
	c(col, type);
	return b(col).d;
    }

    // true for a server cursor's reply
    public boolean c()
    {
	return false;
    }

    boolean a(List w)
	throws IOException, SQLException
    {
	// The stream is read in order, so the current row's unread columns are consumed before the
	// next token.
	if (r != null)
	    d(r.length);
	r = null;
	while (!h)
	{
	    int t = s.readUnsignedByte();
	    if (t == 0xD1)
	    {
		r = new dda[f.length];
		n = 0;
		return true;
	    }
	    else if (t == 0xEE)
		e();
	    else if (t == 0xE5)
		g(w);
	    else if (t >= 0xFD)
	    {
		// DONE, DONEPROC, DONEINPROC: without "more" the reply ends
		int status = i(2);
		// Skips the rest of the token after its status.
		y(6);
		// Status bit 1 means more results follow, so the loop reads on.
		h = (status & 1) == 0;
	    }
	    else
		throw new SQLException(new BaseMessages().getMessage(6191, new Object[] {t}, false), "08S01");
	}
	return false;
    }

    // ROWFMT
    void e()
	throws IOException
    {
	// The token length goes unused; the column count follows it.
	i(2);
	f = new ddo[i(2)];
	for (int k = 0; k < f.length; k++)
	{
	    ddo o = f[k] = new ddo();
	    // Skips the column name, then 5 bytes of status and user type.
	    y(i(1));
	    y(5);
	    o.b = (byte) i(1);
	    switch (o.b & 0xff)
	    {
	      case 0x30:
	      case 0x32:
	      case 0x34:
	      case 0x38:
		// INT1, BIT, INT2, INT4: fixed length
		o.c = o.b == 0x38 ? 4 : o.b == 0x34 ? 2 : 1;
		o.w = o.b == 0x38 ? 4 : o.b == 0x32 ? 1 : 3;
		break;
	      case 0x22:
	      case 0x23:
	      case 0xAE:
		o.w = -1;
		y(4);
		y(i(2));
		break;
	      case 0x26:
		// A nullable integer: a length above 2 reads as Integer, otherwise as Short.
		o.w = i(1) > 2 ? 4 : 3;
		break;
	      default:
		i(1);
		// CHAR and VARCHAR become Strings only when the connection has a charset; other types stay
		// bytes.
		o.w = (o.b == 0x2F || o.b == 0x27) && b.b.j != null ? 10 : 2;
	    }
	    // Skips the locale.
	    y(i(1));
	}
    }

    // EED: severity 10 or less is a warning, higher is an error
    void g(List w)
	throws IOException, SQLException
    {
	i(2);
	int number = i(4);
	i(1);
	int severity = i(1);
	String state = new String(y(i(1)), StandardCharsets.US_ASCII);
	y(3);
	String text = new String(y(i(2)), t());
	y(i(1));
	y(i(1));
	y(2);
	// Throws at the first such message; warnings read before it stay in w.
	if (severity > 10)
	    throw new SQLException(text, state, number);
	w.add(new SQLWarning(text, state, number));
    }

    void d(int col)
	throws IOException
    {
	for (; n < col; n++)
	    r[n] = z(f[n]);
    }

    dda z(ddo o)
	throws IOException
    {
	dda v = new dda(o);
	if (o.w == -1)
	{
	    // text pointer length, 0 for NULL; pointer and timestamp; data
	    int p = i(1);
	    if (p > 0)
	    {
		y(p + 8);
		v.d = new ddz(y(i(4)), o.b == 0x22 ? null : o.b == (byte) 0xAE ? StandardCharsets.UTF_16LE : t());
	    }
	    return v;
	}
	// Fixed types have a known length. The rest carry a one-byte length, and a length of 0 is
	// NULL.
	byte[] x = y(o.c > 0 ? o.c : i(1));
	if (x.length == 0)
	    return v;
	if (o.w == 2)
	    v.d = x;
	else if (o.w == 10)
	    v.d = new String(x, b.b.j);
	else
	{
	    long l = 0;
	    for (int k = 0; k < x.length; k++)
		l |= (x[k] & 0xffL) << 8 * k;
	    v.d = o.w == 1 ? (Object) (l != 0) : o.w == 3 ? (Object) (short) l : (Object) (int) l;
	}
	return v;
    }

    Charset t()
    {
	return b.b.j == null ? Charset.defaultCharset() : b.b.j;
    }

    int i(int count)
	throws IOException
    {
	int v = 0;
	for (int k = 0; k < count; k++)
	    v |= s.readUnsignedByte() << 8 * k;
	return v;
    }

    byte[] y(int count)
	throws IOException
    {
	byte[] v = new byte[count];
	s.readFully(v);
	return v;
    }

    SQLException a(IOException x)
    {
	return new SQLException(new BaseMessages().getMessage(6191, new Object[] {x}, false), "08S01", x);
    }
}
