package weblogic.jdbc.base;

import weblogic.jdbc.extensions.DDBulkLoad;

/**
 * <code>BaseConnectionInternal</code> interface is used internally by
 * DDBulkLoadFactory to obtain the underlying connection and its bulk load
 * facility.
 *
 */
public interface BaseConnectionInternal
{
    static final String footprint = "$Revision: #1 $";
    
    /**
     * DDBulkLoadFactory casts connections to this interface to reach their bulk load facility.
     */
    public java.sql.Connection getConnection()
        throws java.sql.SQLException;
    
    /**
     * DDBulkLoadFactory treats any throw or null result here as failure and raises SQLException.
     */
    public DDBulkLoad getBulkLoad()
        throws java.sql.SQLException;
}
