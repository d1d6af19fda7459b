/*
 * Declares the contract for a bulk-load object: paired getters and setters for its settings, three
 * load overloads taking a file name, a File or a ResultSet, three export overloads, a table check
 * and warning access. Instances reach callers through DDBulkLoadFactory.getInstance, which obtains
 * them from the connection. Every member except close declares SQLException, so even changing a
 * setting may report a failure.
 */
package weblogic.jdbc.extensions;

/**
 * <p>
 * Facility for bulk loading data into database tables and exporting
 * data from them.
 * </p>
 *
 */
public interface DDBulkLoad {

    /**
     * Declares no checked exception, unlike every other method here, so it can be called from a
     * finally block without a try/catch of its own.
     */
    public void close();

    public long getTimeout() throws java.sql.SQLException;

    public void setTimeout(long timeout) throws java.sql.SQLException;

    public String getTableName() throws java.sql.SQLException;

    public void setTableName(String tableName) throws java.sql.SQLException;

    public long getCharacterThreshold() throws java.sql.SQLException;

    public void setCharacterThreshold(long threshold)
        throws java.sql.SQLException;

    public long getBinaryThreshold() throws java.sql.SQLException;

    public void setBinaryThreshold(long threshold)
        throws java.sql.SQLException;

    public long getErrorTolerance() throws java.sql.SQLException;

    public void setErrorTolerance(long tolerance)
        throws java.sql.SQLException;

    public long getWarningTolerance() throws java.sql.SQLException;

    public void setWarningTolerance(long tolerance)
        throws java.sql.SQLException;

    public String getCodePage() throws java.sql.SQLException;

    public void setCodePage(String codePage) throws java.sql.SQLException;

    public long getReadBufferSize() throws java.sql.SQLException;

    public void setReadBufferSize(long readBufferSize)
        throws java.sql.SQLException;

    public long getBatchSize() throws java.sql.SQLException;

    public void setBatchSize(long size) throws java.sql.SQLException;

    public long getStartPosition() throws java.sql.SQLException;

    public void setStartPosition(long startPosition)
        throws java.sql.SQLException;

    public long getNumRows() throws java.sql.SQLException;

    public void setNumRows(long numRows) throws java.sql.SQLException;

    public String getLogFile() throws java.sql.SQLException;

    public void setLogFile(String file) throws java.sql.SQLException;

    public String getDiscardFile() throws java.sql.SQLException;

    public void setDiscardFile(String file) throws java.sql.SQLException;

    public String getConfigFile() throws java.sql.SQLException;

    public void setConfigFile(String file) throws java.sql.SQLException;

    /**
     * Takes and returns a whole java.util.Properties object instead of the single typed value each
     * setter above handles.
     */
    public java.util.Properties getProperties() throws java.sql.SQLException;

    public void setProperties(java.util.Properties properties)
        throws java.sql.SQLException;

    /**
     * Each load overload returns a long, as does each export overload; the interface leaves the
     * meaning of that number to the implementation.
     */
    public long load(String fileName)
        throws java.sql.SQLException;

    public long load(java.io.File file)
        throws java.sql.SQLException;

    public long load(java.sql.ResultSet resultSet)
        throws java.sql.SQLException;

    /**
     * Export takes the name of the file the table is written to, a ResultSet with an output
     * File, or only an output File.
     */
    public long export(String fileName)
        throws java.sql.SQLException;


    public long export (java.sql.ResultSet resultSet, java.io.File outfile)
        throws java.sql.SQLException;

    public long export (java.io.File outfile)
        throws java.sql.SQLException;


    /**
     * Takes no parameters, so whatever it checks must come from what the instance already holds,
     * and it answers with a Properties object rather than a count.
     */
    public java.util.Properties validateTableFromFile()
        throws java.sql.SQLException;

    /**
     * SQLWarning chains further warnings through getNextWarning, so one call can expose several.
     */
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException;

    public void clearWarnings() throws java.sql.SQLException;
}
