package weblogic.jdbc.sybase.tds;

import java.sql.SQLException;
import java.util.List;

/**
 * A server cursor's reply: no more than its max rows are returned.
 */
public class ddh extends ddp
{
    // max rows, 0 for none
    int g;
    // rows returned
    int k;

    public ddh(ddn b)
    {
	super(b);
    }

    @Override
    public boolean c()
    {
	return true;
    }

    public void a(int maxRows, int fetchSize)
    {
	g = maxRows;
    }

    @Override
    public boolean b(List w)
	throws SQLException
    {
	// Once g rows have been returned, no further ROW is read. A g of 0 or less sets no cap.
	if (g > 0 && k >= g || !super.b(w))
	    return false;
	k++;
	return true;
    }
}
