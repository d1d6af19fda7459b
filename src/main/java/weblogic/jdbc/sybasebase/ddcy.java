package weblogic.jdbc.sybasebase;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;

import weblogic.sybaseutil.ddz;

/**
 * The Clob of a text or unitext column.
 */
public class ddcy extends SerialClob
{
    public ddcy(BaseMessages m, ddz z)
	throws SQLException
    {
	// Needs a text or unitext ddz, whose a() decodes with its charset.
	super(((String) z.a()).toCharArray());
    }
}
