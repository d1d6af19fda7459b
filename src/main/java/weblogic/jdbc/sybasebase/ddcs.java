package weblogic.jdbc.sybasebase;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

import weblogic.sybaseutil.ddz;

/**
 * The Blob of an image column.
 */
public class ddcs extends SerialBlob
{
    public ddcs(BaseMessages m, ddz z)
	throws SQLException
    {
	// Needs an image ddz, whose a() gives byte[]; text content would fail the cast.
	super((byte[]) z.a());
    }
}
