package weblogic.jdbc.sybasebase;

/**
 * Base of a connection.
 */
public class ddc0
{
    // settings of its data values
    public ddbo a = new ddbo();
}
