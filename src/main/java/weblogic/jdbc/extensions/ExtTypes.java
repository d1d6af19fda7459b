/*
 * Declares five public int constants, three negative and two positive, plus a package-private
 * revision footprint string.
 */
package weblogic.jdbc.extensions;

public class ExtTypes
{
    static final String footprint="$Revision: #1 $";

    public final static int NCHAR         = -8;

    public final static int NVARCHAR      = -9;

    public final static int NCLOB          = -10;



    public final static int BYTESFORCHAR   = 998;

    public final static int BYTESFORNCHAR  = 999;

}
