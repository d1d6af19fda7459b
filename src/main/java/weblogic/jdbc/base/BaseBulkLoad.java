/*
 * Moves rows between a database table and CSV files through one JDBC connection. A load reads rows
 * from a file or a ResultSet through a Source, and the rows go into a prepared INSERT. They run in
 * batches under savepoints, and any row the database refuses goes to the discard file, the log and
 * the warning chain. Export writes a query's rows as CSV and can also write the column config,
 * which load and validateTableFromFile read back. All settings are strings in one Properties
 * object and are parsed on each read. The discard and log writers and the error counters are
 * fields, set again at the start of each load.
 */
package weblogic.jdbc.base;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import weblogic.jdbc.extensions.DDBulkLoad;
import weblogic.jdbc.sybasebase.BaseMessages;

/**
 * Bulk load facility over a connection. Data files are CSV in codePage: one row a line, fields
 * separated by commas, '"' quoting a field that holds a comma or a quote (doubled), an empty
 * unquoted field is NULL, binary values are hex. The config file holds a line a column:
 * name,JDBC type name.
 */
public class BaseBulkLoad implements DDBulkLoad
{
    /**
     * These are key and value pairs. Tolerance -1 means no limit, numRows 0 means every row, and
     * startPosition is 1-based.
     */
    private static final String[] DEFAULTS = {"timeout", "0", "characterThreshold", "1048576",
	"binaryThreshold", "1048576", "errorTolerance", "-1", "warningTolerance", "-1", "codePage", "UTF-8",
	"readBufferSize", "8192", "batchSize", "1000", "startPosition", "1", "numRows", "0"};

    private interface Source
    {
	// the next row, null at the end
	Object[] next() throws IOException, SQLException;
    }

    Connection c;
    Properties p = new Properties();
    SQLWarning w;
    BaseMessages m = new BaseMessages();
    // during a load: its discard and log files, counts of errors and warnings, and thresholds
    PrintWriter discard, log;
    long errors, warnings, characterThreshold, binaryThreshold;

    /**
     * Only the keys in DEFAULTS get a value here. tableName, logFile, discardFile and configFile
     * stay absent, so their getters return null until they are set.
     */
    public BaseBulkLoad(Connection c)
    {
	this.c = c;
	for (int k = 0; k < DEFAULTS.length; k += 2)
	    p.setProperty(DEFAULTS[k], DEFAULTS[k + 1]);
    }

    public void close()
    {
	w = null;
    }

    long n(String key)
    {
	return Long.parseLong(p.getProperty(key));
    }

    /**
     * A null value removes the key, which is how a file setting is turned off again.
     */
    void set(String key, Object value)
    {
	if (value == null)
	    p.remove(key);
	else
	    p.setProperty(key, value.toString());
    }

    public long getTimeout() { return n("timeout"); }
    public void setTimeout(long timeout) { set("timeout", timeout); }
    public String getTableName() { return p.getProperty("tableName"); }
    public void setTableName(String tableName) { set("tableName", tableName); }
    public long getCharacterThreshold() { return n("characterThreshold"); }
    public void setCharacterThreshold(long threshold) { set("characterThreshold", threshold); }
    public long getBinaryThreshold() { return n("binaryThreshold"); }
    public void setBinaryThreshold(long threshold) { set("binaryThreshold", threshold); }
    public long getErrorTolerance() { return n("errorTolerance"); }
    public void setErrorTolerance(long tolerance) { set("errorTolerance", tolerance); }
    public long getWarningTolerance() { return n("warningTolerance"); }
    public void setWarningTolerance(long tolerance) { set("warningTolerance", tolerance); }
    public String getCodePage() { return p.getProperty("codePage"); }
    public void setCodePage(String codePage) { set("codePage", codePage); }
    public long getReadBufferSize() { return n("readBufferSize"); }
    public void setReadBufferSize(long readBufferSize) { set("readBufferSize", readBufferSize); }
    public long getBatchSize() { return n("batchSize"); }
    public void setBatchSize(long size) { set("batchSize", size); }
    public long getStartPosition() { return n("startPosition"); }
    public void setStartPosition(long startPosition) { set("startPosition", startPosition); }
    public long getNumRows() { return n("numRows"); }
    public void setNumRows(long numRows) { set("numRows", numRows); }
    public String getLogFile() { return p.getProperty("logFile"); }
    public void setLogFile(String file) { set("logFile", file); }
    public String getDiscardFile() { return p.getProperty("discardFile"); }
    public void setDiscardFile(String file) { set("discardFile", file); }
    public String getConfigFile() { return p.getProperty("configFile"); }
    public void setConfigFile(String file) { set("configFile", file); }

    public Properties getProperties()
    {
	return (Properties) p.clone();
    }

    /**
     * This merges into the current settings. Keys that are not given keep their values, and
     * numbers are only parsed when a getter reads them.
     */
    public void setProperties(Properties properties)
    {
	p.putAll(properties);
    }

    public long load(String fileName)
	throws SQLException
    {
	return load(new File(fileName));
    }

    /**
     * Each line is one row, so a quoted field cannot span lines. An unknown codePage or a missing
     * file raises an IOException, which is rethrown as message 6186.
     */
    public long load(File file)
	throws SQLException
    {
	try (BufferedReader r = new BufferedReader(new InputStreamReader(new BufferedInputStream(
		 new FileInputStream(file), (int) getReadBufferSize()), getCodePage())))
	{
	    return load(() -> {
		String line = r.readLine();
		return line == null ? null : parse(line);
	    });
	}
	catch (IOException x)
	{
	    throw failed(x);
	}
    }

    public long load(ResultSet resultSet)
	throws SQLException
    {
	return load(() -> resultSet.next() ? row(resultSet) : null);
    }

    public long export(String fileName)
	throws SQLException
    {
	return export(new File(fileName));
    }

    public long export(File outfile)
	throws SQLException
    {
	// The table name goes into the SQL text as it is.
	try (Statement s = c.createStatement(); ResultSet r = s.executeQuery("SELECT * FROM " + getTableName()))
	{
	    return export(r, outfile);
	}
    }

    public long export(ResultSet resultSet, File outfile)
	throws SQLException
    {
	ResultSetMetaData md = resultSet.getMetaData();
	// writer returns null when no config file is set. try-with-resources skips closing a null
	// resource, and the loop condition then skips the config lines.
	try (PrintWriter out = writer(outfile.getPath()); PrintWriter config = writer(getConfigFile()))
	{
	    for (int k = 1; config != null && k <= md.getColumnCount(); k++)
		config.println(md.getColumnName(k) + "," + JDBCType.valueOf(md.getColumnType(k)).getName());
	    long rows = 0;
	    for (; resultSet.next(); rows++)
		out.println(csv(row(resultSet)));
	    return rows;
	}
	catch (IOException x)
	{
	    throw failed(x);
	}
    }

    // each config-file column that the table lacks ("") or holds under another type (its type)
    public Properties validateTableFromFile()
	throws SQLException
    {
	// For example, if the config lists name as INTEGER but the table holds it as VARCHAR, the
	// result gets name=VARCHAR. A config column missing from the table maps to "". Table columns
	// that the config does not list are not reported.
	Properties r = new Properties();
	Map<String, Integer> table = table();
	for (Map.Entry<String, Integer> e : config().entrySet())
	{
	    Integer type = table.get(e.getKey());
	    if (!e.getValue().equals(type))
		r.setProperty(e.getKey(), type == null ? "" : JDBCType.valueOf(type).getName());
	}
	return r;
    }

    public SQLWarning getWarnings()
    {
	return w;
    }

    public void clearWarnings()
    {
	w = null;
    }

    // rows from startPosition, at most numRows of them, into the table in batches of batchSize
    long load(Source source)
	throws SQLException
    {
	// A LinkedHashMap keeps the order of the file or of the metadata, and that order must match
	// the field order of each row.
	Map<String, Integer> columns = getConfigFile() == null ? table() : config();
	int[] types = columns.values().stream().mapToInt(Integer::intValue).toArray();
	StringBuilder sql = new StringBuilder("INSERT INTO " + getTableName() + " (" + String.join(",", columns.keySet()) + ") VALUES (");
	for (int k = 0; k < types.length; k++)
	    sql.append(k == 0 ? "?" : ",?");
	// Worked example: with startPosition 2 and numRows 2, first is 2 and last is 3. Row 1 is
	// skipped and rows 2 and 3 are kept. The loop then stops before reading row 4, because row <=
	// last is tested before source.next().
	long first = getStartPosition(), last = getNumRows() == 0 ? Long.MAX_VALUE : first - 1 + getNumRows(), loaded = 0;
	long batchSize = getBatchSize();
	errors = warnings = 0;
	characterThreshold = getCharacterThreshold();
	binaryThreshold = getBinaryThreshold();
	// Auto-commit is switched off so that savepoints work. When finally restores it to true, JDBC
	// commits the open transaction, including rows flushed before an exception. If it was already
	// false, the rows stay uncommitted for the caller.
	boolean autoCommit = c.getAutoCommit();
	try (PreparedStatement ps = c.prepareStatement(sql.append(')').toString());
	     PrintWriter d = writer(getDiscardFile()); PrintWriter l = writer(getLogFile()))
	{
	    discard = d;
	    log = l;
	    // JDBC query timeouts are in seconds, and 0 means no limit.
	    ps.setQueryTimeout((int) getTimeout());
	    c.setAutoCommit(false);
	    List<Object[]> batch = new ArrayList<>();
	    Object[] r;
	    for (long row = 1; row <= last && (r = source.next()) != null; row++)
	    {
		if (row < first)
		    continue;
		// A row with the wrong field count is a warning, not an error. It counts against
		// warningTolerance.
		if (r.length != types.length)
		    bad(r, 6181, r.length, false);
		else if (batch.add(r) && batch.size() == batchSize)
		    loaded += flush(ps, types, batch);
	    }
	    return loaded + flush(ps, types, batch);
	}
	catch (IOException x)
	{
	    throw failed(x);
	}
	finally
	{
	    c.setAutoCommit(autoCommit);
	}
    }

    // runs a batch; when the database refuses it, its rows one by one
    long flush(PreparedStatement ps, int[] types, List<Object[]> batch)
	throws SQLException
    {
	long loaded = 0;
	// The savepoint limits a rollback to this batch, so rows from earlier flushes in the same
	// transaction survive.
	Savepoint s = c.setSavepoint();
	try
	{
	    for (Object[] r : batch)
	    {
		bind(ps, types, r);
		ps.addBatch();
	    }
	    ps.executeBatch();
	    c.releaseSavepoint(s);
	    return batch.size();
	}
	catch (SQLException x)
	{
	    // After the rollback each row is retried alone under its own savepoint. A refused row
	    // rolls back only itself, because databases such as PostgreSQL reject further statements
	    // in a transaction after an error until it is rolled back.
	    c.rollback(s);
	    ps.clearBatch();
	    for (Object[] r : batch)
	    {
		s = c.setSavepoint();
		try
		{
		    bind(ps, types, r);
		    ps.executeUpdate();
		    c.releaseSavepoint(s);
		    loaded++;
		}
		catch (SQLException refused)
		{
		    c.rollback(s);
		    bad(r, 6182, refused.getMessage(), true);
		}
	    }
	    return loaded;
	}
	finally
	{
	    // Clearing in finally leaves the list empty for the next batch, even when bad throws on
	    // reaching the tolerance.
	    batch.clear();
	}
    }

    void bind(PreparedStatement ps, int[] types, Object[] r)
	throws SQLException
    {
	for (int k = 0; k < r.length; k++)
	{
	    Object v = r[k];
	    int t = types[k];
	    // Text meant for a binary column is read as hex, so "0aff" binds the bytes 0x0a and 0xff.
	    if (v instanceof String && (t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY || t == Types.BLOB))
		v = hex((String) v);
	    if (v == null)
		ps.setNull(k + 1, t);
	    else if (v instanceof String && ((String) v).length() > characterThreshold)
		ps.setCharacterStream(k + 1, new StringReader((String) v), ((String) v).length());
	    else if (v instanceof byte[] && ((byte[]) v).length > binaryThreshold)
		ps.setBinaryStream(k + 1, new ByteArrayInputStream((byte[]) v), ((byte[]) v).length);
	    else
		ps.setObject(k + 1, v, t);
	}
    }

    // a row that is not loaded: to the discard file, the log and the warnings
    void bad(Object[] r, int id, Object why, boolean error)
	throws SQLException
    {
	// The discard file gets the row in CSV form so it can be loaded again. The log keeps one line
	// per row because newlines are flattened.
	String row = csv(r), text = m.getMessage(id, new Object[] {row, why}, false);
	if (discard != null)
	    discard.println(row);
	if (log != null)
	    log.println(text.replace('\n', ' '));
	SQLWarning x = new SQLWarning(text, "01000", id);
	if (w == null)
	    w = x;
	else
	    w.setNextWarning(x);
	long count = error ? ++errors : ++warnings, tolerance = error ? getErrorTolerance() : getWarningTolerance();
	// The row is already recorded before this check. Tolerance -1 never throws, tolerance 0 throws
	// at the first row of that kind, and tolerance 2 throws at the third.
	if (tolerance >= 0 && count > tolerance)
	    throw new SQLException(m.getMessage(error ? 6183 : 6184, new Object[] {tolerance}, false), "HY000");
    }

    Map<String, Integer> table()
	throws SQLException
    {
	Map<String, Integer> t = new LinkedHashMap<>();
	// The table name is a JDBC pattern here, in which '_' and '%' are wildcards.
	try (ResultSet r = c.getMetaData().getColumns(null, null, getTableName(), null))
	{
	    while (r.next())
		t.put(r.getString("COLUMN_NAME"), r.getInt("DATA_TYPE"));
	}
	return t;
    }

    Map<String, Integer> config()
	throws SQLException
    {
	if (getConfigFile() == null)
	    throw new SQLException(m.getMessage(6187, null, false), "HY000");
	Map<String, Integer> t = new LinkedHashMap<>();
	try
	{
	    for (String line : Files.readAllLines(Paths.get(getConfigFile()), Charset.forName(getCodePage())))
	    {
		// Splitting at the last comma lets a column name contain commas. A line with no comma, or
		// with one only at its start, is skipped.
		int k = line.lastIndexOf(',');
		if (k > 0)
		    t.put(line.substring(0, k).trim(), JDBCType.valueOf(line.substring(k + 1).trim()).getVendorTypeNumber());
	    }
	}
	catch (IOException | IllegalArgumentException x)
	{
	    throw failed(x);
	}
	return t;
    }

    PrintWriter writer(String file)
	throws IOException
    {
	// This creates or truncates the file. An unknown codePage fails here as an IOException.
	return file == null ? null : new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), getCodePage()));
    }

    SQLException failed(Exception x)
    {
	return new SQLException(m.getMessage(6186, new Object[] {x}, false), "HY000", x);
    }

    static Object[] row(ResultSet r)
	throws SQLException
    {
	Object[] v = new Object[r.getMetaData().getColumnCount()];
	for (int k = 0; k < v.length; k++)
	    v[k] = r.getObject(k + 1);
	return v;
    }

    /**
     * Worked example: "2,,b" gives "2", null and "b", while "2,\"\",x" gives "2", "" and "x"
     * because a quoted empty field is not NULL. "1,a," gives three fields, the last one null.
     * Inside quotes, a doubled quote yields one quote character.
     */
    static Object[] parse(String line)
    {
	List<String> fields = new ArrayList<>();
	StringBuilder b = new StringBuilder();
	boolean inQuotes = false, quoted = false;
	for (int k = 0; k < line.length(); k++)
	{
	    char ch = line.charAt(k);
	    if (inQuotes && ch == '"' && k + 1 < line.length() && line.charAt(k + 1) == '"')
		b.append(line.charAt(k++));
	    else if (ch == '"')
	    {
		inQuotes = !inQuotes;
		quoted = true;
	    }
	    else if (ch == ',' && !inQuotes)
	    {
		fields.add(quoted || b.length() > 0 ? b.toString() : null);
		b.setLength(0);
		quoted = false;
	    }
	    else
		b.append(ch);
	}
	fields.add(quoted || b.length() > 0 ? b.toString() : null);
	return fields.toArray();
    }

    static String csv(Object[] r)
    {
	StringBuilder b = new StringBuilder();
	for (int k = 0; k < r.length; k++)
	{
	    Object v = r[k];
	    String s = v == null ? "" : v instanceof byte[] ? hex((byte[]) v) : v.toString();
	    // An empty string is quoted as "" so that parse reads it back as "" and not as NULL. For
	    // example, 1, "a,b" and null become 1,"a,b", with an empty last field.
	    if (v != null && (s.isEmpty() || s.indexOf(',') >= 0 || s.indexOf('"') >= 0))
		s = '"' + s.replace("\"", "\"\"") + '"';
	    b.append(k == 0 ? "" : ",").append(s);
	}
	return b.toString();
    }

    /**
     * Each byte becomes two lowercase hex digits, so the bytes 10 and -1 give "0aff".
     */
    static String hex(byte[] v)
    {
	StringBuilder b = new StringBuilder();
	for (byte x : v)
	    b.append(String.format("%02x", x));
	return b.toString();
    }

    static byte[] hex(String s)
    {
	// An odd trailing character is ignored. A pair that is not hex makes parseInt throw
	// NumberFormatException.
	byte[] v = new byte[s.length() / 2];
	for (int k = 0; k < v.length; k++)
	    v[k] = (byte) Integer.parseInt(s.substring(2 * k, 2 * k + 2), 16);
	return v;
    }
}
