package weblogic.jdbc.sybasebase;

/**
 * A single shared instance: changing a's fields affects every user of the defaults.
 */
public class ddbp extends ddbo
{
    // the default settings
    public static final ddbp a = new ddbp();
}
