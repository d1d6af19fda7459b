package ase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Sybase ASE server, which can't be had here: writes the TDS 5.0 reply (ROWFMT,
 * ROW, EED, DONE; integers little-endian) of the columns and rows that its caller gives, for the
 * driver to read.
 */
public class AseServer
{
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final Charset charset;
    int[] formats;

    // charset of the character data it sends
    public AseServer(Charset charset)
    {
	this.charset = charset;
    }

    // ROWFMT of columns given as datatype, max length, datatype, max length...
    public AseServer format(int... formats)
    {
	this.formats = formats;
	ByteArrayOutputStream f = new ByteArrayOutputStream();
	n(f, formats.length / 2, 2);
	for (int k = 0; k < formats.length; k += 2)
	{
	    int type = formats[k];
	    // Column names are always c0, c1 and so on, whatever the caller asks for. A real ASE
	    // server sends each column's own name.
	    s(f, ("c" + k / 2).getBytes(charset), 1);
	    n(f, 0, 5);
	    n(f, type, 1);
	    if (lob(type))
	    {
		n(f, formats[k + 1], 4);
		s(f, "t".getBytes(charset), 2);
	    }
	    else if (fixed(type) == 0)
		n(f, formats[k + 1], 1);
	    n(f, 0, 1);
	}
	return token(0xEE, f, 2);
    }

    // ROW: Number or Boolean for integer types, String for character types, byte[] for binary, null for NULL
    public AseServer row(Object... values)
    {
	n(out, 0xD1, 1);
	for (int k = 0; k < values.length; k++)
	{
	    int type = formats[2 * k], length = type == 0x26 ? formats[2 * k + 1] : fixed(type);
	    Object v = values[k];
	    if (v == null)
		n(out, 0, 1);
	    else if (length > 0)
	    {
		n(out, length, type == 0x26 ? 1 : 0);
		n(out, v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).longValue(), length);
	    }
	    else
	    {
		byte[] b = v instanceof byte[] ? (byte[]) v : ((String) v).getBytes(type == 0xAE ? StandardCharsets.UTF_16LE : charset);
		if (lob(type))
		{
		    // text pointer and timestamp
		    n(out, 16, 1);
		    n(out, 0, 24);
		}
		s(out, b, lob(type) ? 4 : 1);
	    }
	}
	return this;
    }

    // EED: a message of the given severity
    public AseServer eed(int number, int severity, String text)
    {
	ByteArrayOutputStream e = new ByteArrayOutputStream();
	n(e, number, 4);
	n(e, 1, 1);
	n(e, severity, 1);
	s(e, "ZZZZZ".getBytes(charset), 1);
	n(e, 0, 3);
	s(e, text.getBytes(charset), 2);
	s(e, "ase".getBytes(charset), 1);
	n(e, 0, 1);
	n(e, 1, 2);
	return token(0xE5, e, 2);
    }

    // DONE, with the "more results" status bit when more follows
    public AseServer done(boolean more, int count)
    {
	n(out, 0xFD, 1);
	n(out, more ? 0x11 : 0x10, 2);
	n(out, 0, 2);
	n(out, count, 4);
	return this;
    }

    public InputStream reply()
    {
	return new ByteArrayInputStream(out.toByteArray());
    }

    AseServer token(int token, ByteArrayOutputStream body, int lengthBytes)
    {
	n(out, token, 1);
	s(out, body.toByteArray(), lengthBytes);
	return this;
    }

    static boolean lob(int type)
    {
	return type == 0x22 || type == 0x23 || type == 0xAE;
    }

    static int fixed(int type)
    {
	return type == 0x30 || type == 0x32 ? 1 : type == 0x34 ? 2 : type == 0x38 ? 4 : 0;
    }

    static void n(ByteArrayOutputStream o, long v, int count)
    {
	for (int k = 0; k < count; k++)
	    o.write((int) (v >> 8 * k));
    }

    static void s(ByteArrayOutputStream o, byte[] b, int lengthBytes)
    {
	n(o, b.length, lengthBytes);
	o.write(b, 0, b.length);
    }
}
