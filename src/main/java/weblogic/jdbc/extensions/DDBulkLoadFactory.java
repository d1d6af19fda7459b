/*
 * Hands out the bulk-load object for a JDBC connection once the connection passes a series of
 * checks. The connection must be non-null, open, implement BaseConnectionInternal and report a
 * supported database product name, and the first failing check picks a message number. Only after
 * every check passes is the connection asked for its DDBulkLoad. Callers get either a non-null
 * instance or an SQLException.
 */
package weblogic.jdbc.extensions;

import java.sql.Connection;
import java.sql.SQLException;

import weblogic.jdbc.base.BaseConnectionInternal;
import weblogic.jdbc.sybasebase.BaseMessages;

final public class DDBulkLoadFactory {

    final public static DDBulkLoad getInstance (Connection conn)
        throws SQLException{
        // Zero means no check has failed yet; any other value selects the message text for the
        // exception thrown below.
        int messageNum = 0;
        DDBulkLoad bulkLoad = null;

        // Order matters: the null test guards isClosed, and the closed test comes before any
        // getMetaData call. For example, product name Microsoft SQL Server with major version 7
        // passes the endsWith test in the product list, then matches the next branch and gets
        // 6179.
        if (conn == null){
            // null connection
            messageNum = 6164;
        }
        else if (conn.isClosed()){
            // closed connection
            messageNum = 6166;
        }
        else if (!(conn instanceof BaseConnectionInternal)) {
            // unsupported connection
            messageNum = 6165;
        }
        else if (!conn.getMetaData()
                 .getDatabaseProductName()
                 .equalsIgnoreCase("Oracle") &&
                 !conn.getMetaData()
                 .getDatabaseProductName()
                 .startsWith("DB2") &&
                 !conn.getMetaData()
                 .getDatabaseProductName()
                 .endsWith("SQL Server") &&
                 !conn.getMetaData()
                 .getDatabaseProductName()
                 .equals("Microsoft Azure SQL Database") &&
                 !conn.getMetaData()
                 .getDatabaseProductName()
                 .equalsIgnoreCase("Adaptive Server Enterprise") &&
                 !conn.getMetaData()
                 .getDatabaseProductName()
                 .startsWith("Informix") &&
                 !conn.getMetaData()
                 .getDatabaseProductName()
                 .startsWith("Salesforce") &&
                 !conn.getMetaData()
                 .getDatabaseProductName()
                 .startsWith("MySQL") &&
                 !conn.getMetaData()
                 .getDatabaseProductName()
                 .startsWith("PostgreSQL") &&
                 !conn.getMetaData()
                 .getDatabaseProductName()
                 .equals("ApacheHive"))
          {
            // unsupported database
            messageNum = 6165;
        } else if (conn.getMetaData()
                .getDatabaseProductName().equalsIgnoreCase("Microsoft SQL Server")
                && conn.getMetaData()
                .getDatabaseMajorVersion() == 7){
            // SQL Server 7 is not supported
            messageNum = 6179;
        }

        if ( messageNum == 0) {
            try {
                // Any Throwable from getBulkLoad, Errors included, is caught and reported as an
                // unsupported connection rather than passed on.
                bulkLoad = ((BaseConnectionInternal)conn).getBulkLoad();
            }
            catch (Throwable t) {
                messageNum = 6165;
            }
        }

        // A null instance is the only failure signal; the exception carries SQLState HY000, and a
        // connection that hands out no bulk load is reported as unsupported.
        if (bulkLoad == null) {
            // Zero is possible here only when getBulkLoad returned null after all checks passed.
            if (messageNum == 0) messageNum = 6165;
            BaseMessages msgs = new BaseMessages();
            throw new SQLException(msgs.getMessage(messageNum, null, false), "HY000");
        }

        return bulkLoad;
    }
}
