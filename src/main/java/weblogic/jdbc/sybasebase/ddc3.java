package weblogic.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * Base of a result set.
 */
public abstract class ddc3
{
    /**
     * b and d stay null until a statement's a(ddc3) sets them.
     */
    public dddd b;
    public BaseMessages d;
    // the SQLWarnings the reply carried
    public java.util.List e = new java.util.ArrayList();
    // 1 for a catalog result
    public int a;

    // close
    public abstract void b() throws SQLException;

    public abstract void c() throws SQLException;

    // next row
    public abstract boolean a(int column) throws SQLException;

    public abstract ddav a(int column, int type) throws SQLException;

    // holdability: 1 hold over commit, 2 close at commit
    public abstract int d();

    // fetch size
    public abstract void b(int numRows);
}
