/*
 * Reads rows and column values from tds. a(int) advances one row and calls b() when the stream has
 * no more rows. b() finishes the stream at most once, guarded by done, and c() only sets done.
 * a(int, int) builds each column value, converting text to bytes or bytes to text for some tokens
 * depending on whether the requested type is -999.
 */
package weblogic.jdbc.sybase;

import java.sql.SQLException;

import weblogic.jdbc.sybase.tds.ddp;
import weblogic.jdbc.sybasebase.ddav;
import weblogic.jdbc.sybasebase.ddc3;
import weblogic.jdbc.sybasebase.ddcs;
import weblogic.jdbc.sybasebase.ddcy;
import weblogic.sybaseutil.ddz;

public class SybaseResultSet extends ddc3
{
    private static String footprint = "$Revision: #1 $";
    ddp tds;
	/**
	 * Once set, a(int) returns false without touching tds, and b() does nothing.
	 */
	boolean done;

    public SybaseResultSet(ddp tds)
    {
		this.tds = tds;
		done = false;
    }

    protected SybaseImplConnection getConnection()
    {
	return (SybaseImplConnection) super.b.a;
    }

    @Override
    public void b()
	throws SQLException
    {
		if (!this.done)
		{
		    this.tds.c(e);

		    this.tds.b();
		    this.done = true;
		}
    }

    @Override
    public void c()
	throws SQLException
    {
		this.done = true;
    }

    @Override
    public boolean a(int column)
	throws SQLException
    {
		if (this.done)
		    return false;
		else if (this.tds.b(e))
		    return true;
		else
		{
		    b();
		    return false;
		}
    }

    @Override
    public ddav a(int column, int type)
	throws SQLException
    {
		tds.c(column, type);

		Object obj = null;
		int objType = 0;

		dda tdaCol = tds.b(column);
		if (tdaCol.a())
		{
		    byte token = tdaCol.a.b;
		    // Token 34 gives type 19 when 19 is requested and 14 otherwise. Every other token
		    // gives 20 when 20 is requested and 17 otherwise.
		    if (token == 34)
			if (type == 19)
			    objType = 19;
			else
			    objType = 14;
		    else
			if (type == 20)
			    objType = 20;
			else
			    objType = 17;
	
		    if (tdaCol.d != null)
		    {
				if (tdaCol.w == -1) {
				    switch (token) {
				    case 34:
					if (objType == 19)
					    obj = new ddcs (d, (ddz)tdaCol.d);
					else
					    obj = ((ddz )tdaCol.d).a();
					break;
				    case 35:
				    case -82:
					if (objType == 20)
					    obj = new ddcy ( d, (ddz)tdaCol.d);
					else
					    obj = ((ddz )tdaCol.d).a();
					break;
				    }
					// Wrapped values set e on the column, and the raw value is dropped when
					// tds.b.b.v is -1.
					if (objType == 19 || objType == 20) {
						tdaCol.e = true;
						if (tds.b.b.v == -1)
							tdaCol.d = null;
				
					}
				}
				else {
				    obj = tdaCol.d;
				    objType = tdaCol.w;
				}
			}
		}
		else
		{
			// For tokens 47 and 39, text is turned into bytes with the platform charset when -999
			// is requested. Bytes become text when any other type is requested.
			if (((type == -999) && ((tdaCol.a.b == 47) || (tdaCol.a.b == 39)) && (tdaCol.w == 10) )) {
				/* Need to convert char to a varbinary.
				 */
				if (tdaCol.d != null) {	
    				obj = ((String )tdaCol.d).getBytes();
				} else {
					obj = null;
				}
    			objType = 2;
        	} else if ( (type != -999) && ((tdaCol.a.b == 47) || (tdaCol.a.b == 39)) && (tdaCol.w == 2)) {
				/* Need to convert varbinary to a varchar.
				 */
				if (tdaCol.d != null) {	
    				obj = new String(( byte[] ) tdaCol.d);
				} else {
					obj = null;
				}
    			objType = 10;
			} else {
				obj = tdaCol.d;
				objType = tdaCol.w;
			}
		}

		ddav result = tdaCol.b();
		result.a(objType, obj);
		return result;   
	}

    @Override
    public int d()
    {
		// Returns 1 only when tds.c() holds and v is negative, and 2 in every other case.
		if (tds.c() && tds.b.b.v < 0)
			return 1;
		return 2;
    }

    @Override
    public void b(int numRows)
    {
		if (tds != null && tds instanceof weblogic.jdbc.sybase.tds.ddh )
	    	((weblogic.jdbc.sybase.tds.ddh) tds).a(super.b.x(), numRows);
    }	
	
}
