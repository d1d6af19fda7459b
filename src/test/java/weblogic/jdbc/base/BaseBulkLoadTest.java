/*
 * Integration tests that run against the PostgreSQL database named by pg.url. Before each test,
 * open drops any leftover tables, creates bulk_t with three columns and gets a facility for it
 * through the wrapped connection. After each test, close drops the tables again. rows prints query
 * results with the same csv code that the facility writes, so the expected values read like
 * data-file lines.
 */
package weblogic.jdbc.base;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weblogic.jdbc.extensions.DDBulkLoad;
import weblogic.jdbc.extensions.DDBulkLoadFactory;
import weblogic.jdbc.sybasebase.BaseMessages;

public class BaseBulkLoadTest
{
    static final String URL = System.getProperty("pg.url", "jdbc:postgresql://localhost:5432/test?user=postgres");

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    Connection pg;
    DDBulkLoad load;

    @Before
    public void open() throws Exception
    {
	pg = DriverManager.getConnection(URL);
	// Dropping first keeps CREATE from failing on tables left behind by an interrupted earlier
	// run.
	sql("DROP TABLE IF EXISTS bulk_t, bulk_copy");
	sql("CREATE TABLE bulk_t (id INTEGER PRIMARY KEY, name VARCHAR(20), note VARCHAR(20))");
	load = DDBulkLoadFactory.getInstance(BaseConnection.wrap(pg));
	load.setTableName("bulk_t");
    }

    @After
    public void close() throws Exception
    {
	sql("DROP TABLE IF EXISTS bulk_t, bulk_copy");
	pg.close();
    }

    void sql(String sql) throws SQLException
    {
	try (Statement s = pg.createStatement())
	{
	    s.execute(sql);
	}
    }

    List<String> rows(String sql) throws SQLException
    {
	try (Statement s = pg.createStatement(); ResultSet r = s.executeQuery(sql))
	{
	    List<String> rows = new ArrayList<>();
	    while (r.next())
		rows.add(BaseBulkLoad.csv(BaseBulkLoad.row(r)));
	    return rows;
	}
    }

    String file(String name, String... lines) throws Exception
    {
	File f = new File(dir.getRoot(), name);
	Files.write(f.toPath(), Arrays.asList(lines));
	return f.getPath();
    }

    /**
     * The factory must throw with SQLState HY000 and exactly the message of the given id without
     * arguments.
     */
    static void refused(int id, Connection c)
    {
	try
	{
	    DDBulkLoadFactory.getInstance(c);
	    fail();
	}
	catch (SQLException x)
	{
	    assertEquals("HY000", x.getSQLState());
	    assertEquals(new BaseMessages().getMessage(id, null, false), x.getMessage());
	}
    }

    @Test
    public void handsOutTheFacilityOfADriverConnectionOnly() throws Exception
    {
	assertTrue(load instanceof BaseBulkLoad);
	// A null connection is refused with 6164, and a connection that is not wrapped with 6165.
	refused(6164, null);
	refused(6165, pg);
	Connection closed = DriverManager.getConnection(URL);
	closed.close();
	refused(6166, BaseConnection.wrap(closed));
	ClassLoader l = getClass().getClassLoader();
	// This metadata reports a different product name and returns 7 from every other call. The
	// connection proxy answers false to everything but getMetaData, so it does not look closed.
	DatabaseMetaData md = (DatabaseMetaData) Proxy.newProxyInstance(l, new Class[] {DatabaseMetaData.class},
	    (p, m, a) -> m.getName().equals("getDatabaseProductName") ? "Microsoft SQL Server" : 7);
	refused(6179, BaseConnection.wrap((Connection) Proxy.newProxyInstance(l, new Class[] {Connection.class},
	    (p, m, a) -> m.getName().equals("getMetaData") ? md : false)));
    }

    @Test
    public void loadsGoodRowsAndDiscardsBadOnes() throws Exception
    {
	String data = file("data.csv", "1,\"Smith, J\",a", "2,,b", "3,x", "1,dup,c", "4,\"say \"\"hi\"\"\",d");
	load.setBatchSize(2);
	load.setDiscardFile(dir.getRoot() + "/discard.csv");
	load.setLogFile(dir.getRoot() + "/load.log");
	// Trace with batchSize 2: rows 1 and 2 load as one batch. "3,x" has two fields against three
	// columns and is discarded as a warning. The batch of "1,dup,c" and row 4 fails on the
	// duplicate key. Retried one by one, row 1 is refused as error 6182 and row 4 loads, so the
	// total is 3.
	assertEquals(3, load.load(data));
	assertEquals(Arrays.asList("1,\"Smith, J\",a", "2,,b", "4,\"say \"\"hi\"\"\",d"), rows("SELECT * FROM bulk_t ORDER BY id"));
	assertEquals(Arrays.asList("3,x", "1,dup,c"), Files.readAllLines(new File(load.getDiscardFile()).toPath()));
	assertEquals(2, Files.readAllLines(new File(load.getLogFile()).toPath()).size());
	assertNotNull(load.getWarnings().getNextWarning());
	assertNull(load.getWarnings().getNextWarning().getNextWarning());

	// On the second load, rows 1 and 2 already exist, so the first refused row makes errors 1,
	// which exceeds tolerance 0. The message carries the tolerance as a long.
	load.setErrorTolerance(0);
	try
	{
	    load.load(data);
	    fail();
	}
	catch (SQLException x)
	{
	    assertEquals(new BaseMessages().getMessage(6183, new Object[] {0L}, false), x.getMessage());
	}
    }

    @Test
    public void loadsFromStartPositionAtMostNumRows() throws Exception
    {
	load.setStartPosition(2);
	load.setNumRows(2);
	// Positions 2 and 3 of the file are kept. The trailing comma makes note NULL.
	assertEquals(2, load.load(new File(file("data.csv", "1,a,", "2,b,", "3,c,", "4,d,"))));
	try (Statement s = pg.createStatement())
	{
	    // The settings still apply, so of 10 through 14 only positions 2 and 3 load: 11 and 12.
	    assertEquals(2, load.load(s.executeQuery("SELECT g, 'n' || g, NULL FROM generate_series(10, 14) g")));
	}
	assertEquals(Arrays.asList("2,b,", "3,c,", "11,n11,", "12,n12,"), rows("SELECT * FROM bulk_t ORDER BY id"));
    }

    @Test
    public void exportsATableThatLoadsBack() throws Exception
    {
	sql("INSERT INTO bulk_t VALUES (1, 'a,b', NULL), (2, '', 'x')");
	load.setConfigFile(dir.getRoot() + "/bulk.cfg");
	assertEquals(2, load.export(dir.getRoot() + "/bulk.csv"));
	// NULL exports as an empty field and '' as "", so the two stay distinct when loaded back.
	assertEquals(Arrays.asList("1,\"a,b\",", "2,\"\",x"), Files.readAllLines(new File(dir.getRoot(), "bulk.csv").toPath()));
	assertEquals(Arrays.asList("id,INTEGER", "name,VARCHAR", "note,VARCHAR"), Files.readAllLines(new File(load.getConfigFile()).toPath()));

	sql("CREATE TABLE bulk_copy (id INTEGER, name VARCHAR(20), note VARCHAR(20))");
	load.setTableName("bulk_copy");
	// configFile is still set, so this load takes its columns from the exported config instead of
	// from bulk_copy's metadata.
	assertEquals(2, load.load(dir.getRoot() + "/bulk.csv"));
	assertEquals(rows("SELECT * FROM bulk_t ORDER BY id"), rows("SELECT * FROM bulk_copy ORDER BY id"));
	assertTrue(load.validateTableFromFile().isEmpty());
    }

    @Test
    public void validationNamesMissingAndChangedColumns() throws Exception
    {
	// id matches, name is VARCHAR in the table, gone does not exist, and note is absent from the
	// file, so it is not checked.
	load.setConfigFile(file("bulk.cfg", "id,INTEGER", "name,INTEGER", "gone,VARCHAR"));
	Properties expected = new Properties();
	expected.setProperty("name", "VARCHAR");
	expected.setProperty("gone", "");
	assertEquals(expected, load.validateTableFromFile());
    }
}
