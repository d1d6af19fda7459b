package weblogic.jdbc.sybase;

import weblogic.jdbc.sybase.tds.ddo;
import weblogic.jdbc.sybasebase.ddav;

/**
 * A column of the current row.
 */
public class dda
{
    public ddo a;
    // type of d; -1 while d holds the ddz of a text/image column
    public int w;
    public Object d;
    // handed out as Blob or Clob
    public boolean e;

    public dda(ddo a)
    {
	this.a = a;
	// w starts as the format's type and may change later. a() reads the format instead, so its
	// answer stays fixed.
	w = a.w;
    }

    // true for text, image and unitext
    public boolean a()
    {
	return a.w == -1;
    }

    public ddav b()
    {
	ddav x = new ddav(w);
	x.d = d;
	return x;
    }
}
