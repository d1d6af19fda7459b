package weblogic.sybaseutil;

import java.nio.charset.Charset;

/**
 * Content of a text, image or unitext column as read off the reply.
 */
public class ddz
{
    public byte[] b;
    // charset of text and unitext; null for image
    public Charset c;

    public ddz(byte[] b, Charset c)
    {
	this.b = b;
	this.c = c;
    }

    // byte[] for image, else a String
    public Object a()
    {
	// Decodes anew on every call, returning a new String each time.
	return c == null ? b : new String(b, c);
    }
}
