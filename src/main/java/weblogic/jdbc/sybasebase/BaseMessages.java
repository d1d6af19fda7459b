package weblogic.jdbc.sybasebase;

/**
 * Messages of the driver. The catalogue is not part of this build: a message is its number,
 * followed by its arguments when there are any.
 */
public class BaseMessages
{
    public String getMessage(int id, Object[] args, boolean b)
    {
	// 6183 with {0L} gives "6183 [0]"; with null args, just "6183".
	return args == null ? String.valueOf(id) : id + " " + java.util.Arrays.toString(args);
    }
}
