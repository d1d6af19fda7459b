package weblogic.jdbc.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * The driver's connection over an underlying one: every call but getConnection and getBulkLoad
 * goes to the underlying connection.
 */
public interface BaseConnection extends Connection, BaseConnectionInternal
{
    /**
     * Every call on the proxy goes to the handler, including equals, hashCode and toString.
     * getBulkLoad hands out a new facility each time.
     */
    public static BaseConnection wrap(Connection underlying)
    {
	return (BaseConnection) Proxy.newProxyInstance(BaseConnection.class.getClassLoader(),
	    new Class[] {BaseConnection.class}, (proxy, method, args) -> {
		if (method.getName().equals("getConnection"))
		    return underlying;
		if (method.getName().equals("getBulkLoad"))
		    return new BaseBulkLoad(underlying);
		try
		{
		    return method.invoke(underlying, args);
		}
		catch (InvocationTargetException x)
		{
		    // Rethrows what the underlying connection threw, so callers see its SQLException.
		    throw x.getCause();
		}
	    });
    }
}
