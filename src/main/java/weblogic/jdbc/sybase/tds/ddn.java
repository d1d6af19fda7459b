package weblogic.jdbc.sybase.tds;

import java.io.InputStream;

import weblogic.jdbc.sybase.SybaseImplConnection;

/**
 * Communication with the server: the stream its replies arrive on.
 */
public class ddn
{
    public InputStream a;
    /**
     * ddp reads the connection's charset j to decode character data.
     */
    public SybaseImplConnection b;

    public ddn(SybaseImplConnection b, InputStream a)
    {
	this.b = b;
	this.a = a;
    }
}
