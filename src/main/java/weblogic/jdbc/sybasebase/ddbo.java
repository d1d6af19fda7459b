package weblogic.jdbc.sybasebase;

/**
 * Settings of a connection's data values.
 */
public class ddbo
{
    // true: NCHAR, NVARCHAR and NCLOB keep the codes -8, -9 and -10; false: JDBC 4 codes
    public boolean p;
    // 0: every ";n" number is dropped from procedure names; else only ";1"
    public int q;

    /**
     * A new ddbo has p false and q 0.
     */
    public boolean p()
    {
	return p;
    }

    public int q()
    {
	return q;
    }
}
