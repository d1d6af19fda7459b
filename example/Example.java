/*
 * Runs two demonstrations. First it creates a table in the PostgreSQL database named by the pg.url
 * property, bulk-loads a three-line CSV file into it, exports the table with a column config,
 * checks the table against that config, prints the warnings and drops the table. Then it passes
 * replies built in memory by AseServer through the Sybase result set classes and prints their
 * rows.
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Arrays;

import ase.AseServer;
import weblogic.jdbc.base.BaseConnection;
import weblogic.jdbc.extensions.DDBulkLoad;
import weblogic.jdbc.extensions.DDBulkLoadFactory;
import weblogic.jdbc.sybase.SybaseImplConnection;
import weblogic.jdbc.sybase.SybaseOutputResultSet;
import weblogic.jdbc.sybase.SybaseResultSet;
import weblogic.jdbc.sybase.tds.ddn;
import weblogic.jdbc.sybase.tds.ddp;
import weblogic.jdbc.sybasebase.dddd;

/**
 * The library's example: a bulk load and export over PostgreSQL, then replies of the ASE
 * stand-in read through the result sets.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
	String url = System.getProperty("pg.url", "jdbc:postgresql://localhost:5432/test?user=postgres");
	File dir = Files.createTempDirectory("bulk").toFile();
	try (Connection pg = DriverManager.getConnection(url); Statement s = pg.createStatement())
	{
	    s.execute("CREATE TABLE example_bulk (id INTEGER PRIMARY KEY, name VARCHAR(20))");
	    try
	    {
		DDBulkLoad load = DDBulkLoadFactory.getInstance(BaseConnection.wrap(pg));
		load.setTableName("example_bulk");
		File data = new File(dir, "in.csv");
		// The quoted second line keeps its comma inside one field. The third line has one field
		// against the table's two columns, so it becomes warning 6181 instead of a loaded row.
		Files.write(data.toPath(), Arrays.asList("1,apple", "2,\"pear, ripe\"", "3"));
		System.out.println("loaded: " + load.load(data));
		// Setting the config file before export makes export write each column's name and type
		// there, and validateTableFromFile then reads that file back.
		load.setConfigFile(new File(dir, "example.cfg").getPath());
		System.out.println("exported: " + load.export(new File(dir, "out.csv")));
		System.out.println("validation: " + load.validateTableFromFile());
		for (SQLWarning w = load.getWarnings(); w != null; w = w.getNextWarning())
		    System.out.println("warning: " + w.getMessage());
	    }
	    finally
	    {
		// Dropping the table in finally lets the CREATE succeed on the next run even when a load
		// step throws.
		s.execute("DROP TABLE example_bulk");
	    }
	}

	SybaseImplConnection ase = new SybaseImplConnection();
	// With a charset set, the character and text columns decode to Strings instead of staying
	// bytes.
	ase.j = UTF_8;
	// In the reply reader's ROWFMT handling, 0x38 is a four-byte integer, 0x27 a length-prefixed
	// character column and 0x23 a text column. The second row's text is NULL.
	AseServer server = new AseServer(UTF_8).format(0x38, 4, 0x27, 20, 0x23, 100)
	    .row(1, "one", "first text").row(2, "two", null).done(false, 2);
	SybaseResultSet rs = new SybaseResultSet(new ddp(new ddn(ase, server.reply())));
	new dddd(ase).a(rs);
	while (rs.a(0))
	    System.out.println("row: " + rs.a(1, 4).d + ", " + rs.a(2, 12).d + ", " + rs.a(3, -1).d);

	// procedure columns of "p;1": a reply of 17 VARCHAR columns
	ase.i = "exec p @a = 1 output";
	int[] format = new int[34];
	for (int k = 0; k < 34; k += 2)
	{
	    format[k] = 0x27;
	    format[k + 1] = 30;
	}
	// Only the procedure name, the parameter name and the last column carry values, and the rest
	// stay NULL. Reading is 1-based, so row[2] and row[3] print as columns 3 and 4.
	Object[] row = new Object[17];
	row[2] = "p;1";
	row[3] = "@a";
	row[16] = "4";
	dddd statement = new dddd(ase);
	statement.l = 6;
	SybaseOutputResultSet columns = new SybaseOutputResultSet(new ddp(new ddn(ase,
	    new AseServer(UTF_8).format(format).row(row).done(false, 1).reply())));
	statement.a(columns);
	while (columns.a(0))
	    System.out.println("procedure " + columns.a(3, 12).d + " column " + columns.a(4, 12).d
			       + ": type " + columns.a(5, 5).d + ", data type " + columns.a(6, 5).d);
    }
}
