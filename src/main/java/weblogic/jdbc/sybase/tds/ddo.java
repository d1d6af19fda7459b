package weblogic.jdbc.sybase.tds;

/**
 * Format of a column of a reply.
 */
public class ddo
{
    // TDS datatype
    public byte b;
    // length of a fixed-length type; 0 when a length precedes the data
    public int c;
    // type code of its values; -1 for text, image and unitext
    public int w;
}
