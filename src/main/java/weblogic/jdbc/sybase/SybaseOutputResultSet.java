/*
 * Builds the column values of catalog-style result sets by rewriting selected columns according to
 * the statement kind in b.l, then leaves every other column to SybaseResultSet. The override
 * a(int, int) picks a branch for each kind. A branch either returns a value it built, or changes
 * index and leaves the labeled block so the superclass reads that column, or (kinds 5 and 23)
 * drops into a shared switch of fixed values. The private make* helpers build typed values from
 * the connection's factories, getNumber normalizes numeric row values, and resolveParam works out
 * a parameter's direction from the connection's SQL text. Raw values come from tds.b(column, type)
 * for the current row.
 */
package weblogic.jdbc.sybase;

import java.sql.SQLException;
import java.sql.Types;

import weblogic.jdbc.extensions.ExtTypes;
import weblogic.jdbc.sybase.tds.ddp;
import weblogic.jdbc.sybasebase.ddav;
import weblogic.jdbc.sybasebase.ddbp;

//
// Result set for catalog queries. It adjusts the column values the
// server returns, depending on the kind of query the statement runs.
//

public class SybaseOutputResultSet extends SybaseResultSet
{
	private static String footprint = "$Revision: #2 $";

    public SybaseOutputResultSet(ddp s)
    {
	super(s);
	a = 1;
    }

    //
    // Rewrites selected columns depending on the statement kind; all
    // other columns are left to the superclass.
    //
    @Override
    public ddav a(int index, int type)
	throws SQLException
    {
	// A break to fallback skips the shared switch below and goes straight to super.a with the
	// index as it now stands. A plain break from the kind switch lands in the shared switch
	// instead.
	fallback:
	{
	// With no b, no column is rewritten and every read goes to the superclass.
	if (b != null)
	{
	    switch (b.l)
	    {
	      case 1:
		// For kind 1, every column past 5 is a value from ddav.a(getConnection().a) and is never
		// read from the row.
		if (index > 5)
		    return ddav.a(getConnection().a);
		break fallback;
	      
	      case 2:
		// For kind 2, columns past 18 are never read at their own index. Column 23 is YES or NO
		// depending on whether the type name in column 6 contains "identity", and every other
		// column is a null string.
		if (index > 18)
		{
		    switch (index)
		    {
		      case 23: // IS_AUTOINCREMENT
			String sd = (String) this.tds.b(6, 10);
			if (sd.indexOf("identity") == -1)
			    return makeString("NO");
			else
			    return makeString("YES");

		      default:
			return makeNullString();
		    }
		}
		
		switch (index)
		{
		  case 5: // DATA_TYPE
		  {
			  Object o = null;	// Column Type
		      short ct = 0;
		      // The type code sits in column 14 when k is set and in column 16 otherwise. It may
		      // arrive as Short or Integer, and both are narrowed to short.
		      if (getConnection().k)
			  o = tds.b(14, 4);
		      else
			  o = tds.b(16, 4);

		      if (o instanceof Short)
			  ct = ((Short)o).shortValue();
		      else
			  ct = ((Integer)o).shortValue();

		      // When a.p() is false, national type codes map to the JDBC N types here, before the
		      // generic mapping below would report them as CHAR, VARCHAR or LONGVARCHAR.
		      if (!getConnection().a.p())
		      {
			  if (ct == ExtTypes.NCHAR)
			      return makeShort(Types.NCHAR);
			  else if (ct == ExtTypes.NVARCHAR)
			      return makeShort(Types.NVARCHAR);
			  else if (ct == ExtTypes.NCLOB)
			      return makeShort(Types.LONGNVARCHAR);
		      }
		      
		      // BIGINT, SMALLINT and INTEGER are changed only when the type name in column 6 has
		      // an exact length. For example, SMALLINT with a 17-character name is reported as
		      // INTEGER. Any other length drops to the final return with the raw code.
		      if (ct == 34 || ct == ExtTypes.NCHAR)
			  return makeShort(Types.CHAR);
		      else if (ct == 35 || ct == ExtTypes.NVARCHAR)
			  return makeShort(Types.VARCHAR);
		      else if (ct == Types.DOUBLE)
			  return makeShort(Types.FLOAT);
		      else if (ct == ExtTypes.NCLOB)
			  return makeShort(Types.LONGVARCHAR);
		      else if (ct == Types.BIGINT)
		      {
			  String sd = (String)tds.b(6, 10);
			  if (sd != null && sd.length() == 15)
			      return makeShort(Types.DECIMAL);
		      }
		      else if (ct == Types.SMALLINT)
		      {
			  String sd = (String)tds.b(6, 10);
			  if (sd != null && sd.length() == 17)
			      return makeShort(Types.INTEGER);
		      }
		      else if (ct == Types.INTEGER)
		      {
			  String sd = (String)tds.b(6, 10);
			  if (sd != null && sd.length() == 12)
			      return makeShort(Types.BIGINT);
		      }
		      else if (ct == Types.TIME) 
		      {
		          // TIME is reported as TIMESTAMP unless the connection keeps it
		          if (!getConnection().o)
		              return makeShort(Types.TIMESTAMP);
		      }
		      
		      // ... everything else, IMPLICIT CONVERSION!
		      return makeShort(ct);
		  }

		  case 7: // COLUMN_SIZE is char len for unitype
		  {
		      // For unichar or univarchar names, the stored size is halved when k is false, so 20
		      // becomes 10. When o is false and the type is TIME, 11 is added, so 8 becomes 19.
		      // Otherwise there is no break and the column goes on to the default branch as index
		      // 7.
		      SybaseImplConnection dcc = getConnection();
		      
		      if (!dcc.k)
		      {
			  String ss = (String)tds.b(6, 10);
			  if (ss.indexOf("unichar") == 0 ||
			      ss.indexOf("univarchar") == 0)
			      return makeInt(((Integer) tds.b(index, 4)).intValue()/2);
		      }

		      if (!dcc.o)
		      {
			  short ctype = 0;
			  Object o;

			  if (getConnection().k)
			      o = tds.b(14, 4);
			  else
			      o = tds.b(16, 4);
			  
			  if (o instanceof Short)
			      ctype = ((Short) o).shortValue();
			  else
			      ctype = ((Integer) o).shortValue();

			  if (ctype == Types.TIME) 
			  {
				  return makeInt(((Integer) tds.b(index, 4)).intValue()+11);
			  }
		      }
		      // fall out
		  }
 		  
		  default:
		      // When k is false, the type code sits two columns further right, so columns from 13
		      // shift by two (13 reads 15). Only the type column is rewritten here; every other
		      // column goes to the superclass at the shifted index.
		      if (!getConnection().k && index >= 13)
			  index += 2;
		      
		      if ((getConnection().k && index == 14) ||
			  (!getConnection().k && index == 16))
		      {
			  // handle "decimaln" and "numericn" siblings
			  Object o = tds.b(index, 4);
			  // The Short and Integer branches apply the same mapping and differ only in the width
			  // of typeID.
			  if (o instanceof Short)
			  {
			      short typeID = ((Short)o).shortValue();

			      if (typeID == ExtTypes.NCLOB)
				  return makeShort(Types.LONGVARCHAR);
			      else if (typeID == Types.BIGINT)
			      {
				  String ss = (String)tds.b(6, 10);
				  if (ss != null && ss.length() == 15)
				      return makeShort(Types.DECIMAL);
			      }
			      else if (typeID == Types.SMALLINT)
			      {
				  String ss = (String)tds.b(6, 10);
				  if (ss != null && ss.length() == 17)
				      return makeShort(Types.INTEGER);
			      }
			      else if (typeID == Types.INTEGER)
			      {
				  String ss = (String)tds.b(6, 10);
				  if (ss != null && ss.length() == 12)
				      return makeShort(Types.BIGINT);
			      }
			      
			      // .. else implicitly convert
			      return makeShort(typeID);
			  }
			  else
			  {
			      int typeID = ((Integer) o).intValue();

			      if (typeID == ExtTypes.NCLOB)
				  return makeShort(Types.LONGVARCHAR);
			      else if (typeID == Types.BIGINT)
			      {
				  String ss = (String)tds.b(6, 10);
				  		if ((ss != null) && (ss.length() == 15))
				      		return makeShort(Types.DECIMAL);
			      }
			      else if (typeID == Types.SMALLINT)
			      {
				  String ss = (String)tds.b(6, 10);
				  if (ss != null && ss.length() == 17)
				      return makeShort(Types.INTEGER);
			      }
			      else if (typeID == Types.INTEGER)
			      {
				  String ss = (String)tds.b(6, 10);
				  if (ss != null && ss.length() == 12)
				      return makeShort(Types.BIGINT);
			      }
			      
			      // .. else implicitly convert
			      return makeShort(typeID);
			  }
		      }
		}
		break fallback;
	      
	      // Kind 5 has no special columns of its own and is served by the shared switch.
	      case 5:
		break;

	      case 24:
		// Kind 24 shifts columns above 13 by three and then shares kind 6's handling. For example,
		// 14 becomes 17 and is served as CHAR_OCTET_LENGTH.
		if (index > 13)
		    index += 3;
		// fall through

	      case 6:
		switch (index)
		{
		  case 3: // PROCEDURE_NAME
		  {
		      String name = (String) tds.b(3, 10);
		      // strip the ";n" suffix of the procedure name
		      int semi = name.indexOf(';');
		      // The suffix is dropped when b.a.a.q() returns 0 or the number is 1: "p;1" becomes
		      // "p", while "p;2" stays unless q() is 0. A non-numeric suffix makes parseInt throw
		      // NumberFormatException.
		      if (semi != -1)
		      {
			  int number = Integer.parseInt(name.substring(semi + 1));
			  if (b.a.a.q() == 0 || number == 1)
			      name = name.substring(0, semi);
		      }
		      return makeString(name);
		  }

		  case 5: // COLUMN_TYPE
		    // The parameter name in column 4 decides the direction, first from the SQL text and
		    // then from column 5.
		    return resolveParam((String) tds.b(4, 10));

		  case 6: // DATA_TYPE
		  {
		      // The type code comes from column 17 as Short, Integer or text. Text is trimmed and
		      // parsed, so non-numeric text throws NumberFormatException. Any other kind of object
		      // goes to the converter with no mapping.
		      Object o = tds.b(17, 4);
		      short ct;
		      if (o instanceof Short)
			  ct = ((Short) o).shortValue();
		      else if (o instanceof Integer)
			  ct = ((Integer) o).shortValue();
		      else
		      {
			  if (!(o instanceof String))
			      return getConnection().a(o, ddbp.a);
			  ct = Short.valueOf(o.toString().trim());
		      }

		      if (!getConnection().a.p())
		      {
			  if (ct == ExtTypes.NCHAR)
			      return makeShort(Types.NCHAR);
			  else if (ct == ExtTypes.NCLOB)
			      return makeShort(Types.LONGNVARCHAR);
		      }

		      if (ct == ExtTypes.NCLOB)
			  return makeShort(Types.LONGVARCHAR);
		      else if (ct == Types.BIGINT)
		      {
			  // This branch reads the type name from column 7, where kind 2 reads it from column
			  // 6.
			  String sd = (String)tds.b(7, 10);
			  if (sd != null && sd.length() == 15)
			      return makeShort(Types.DECIMAL);
		      }
		      else if (ct == Types.SMALLINT)
		      {
			  String sd = (String)tds.b(7, 10);
			  if (sd != null && sd.length() == 17)
			      return makeShort(Types.INTEGER);
		      }
		      else if (ct == Types.INTEGER)
		      {
			  String sd = (String)tds.b(7, 10);
			  if (sd != null && sd.length() == 12)
			      return makeShort(Types.BIGINT);
		      }
		      else if (ct == Types.TIME && !getConnection().o)
			  return makeShort(Types.TIMESTAMP);

		      return makeShort(ct);
		  }

		  case 8 : // PRECISION
		  {	
			// When o is false and the type code in column 17 is TIME, the precision grows by 11.
			ddav x = getNumber(index);

		    if (!getConnection().o)
		    {
			Object oo = tds.b(17, 4);
				
			short ctypes;

			if (oo instanceof Short)
			    ctypes = ((Short) oo).shortValue();
			else
			    ctypes = ((Integer) oo).shortValue();

			if (ctypes == Types.TIME) 
			{
			    return makeInt(x.f(d)+11);
			}
		    }
		    return  x;
		  }

		  case 9: // LENGTH
		  {
		      Object o = tds.b(index, 4);

		      // A value of 8 is reported as 10 when the type name in column 7 starts with "u".
		      // Text ending in NULL gives 0, and other text is parsed as a short.
		      if (o instanceof Short)
		      {
			  int dt = ((Short) o).intValue();
			  if ((dt == 8))
			  {
			      String ts = (String) tds.b(7, 10);
			      if (ts != null && ts.startsWith("u"))
				  return makeShort(10);
			      else
				  return getConnection().a(o, ddbp.a);
			  }
			  return getConnection().a(o, ddbp.a);
		      }
		      else if (o instanceof Integer)
		      {
			  int dt = ((Integer) o).intValue();
			  if ((dt == 8))
			  {
			      String ts = (String) tds.b(7, 10);
			      if (ts != null && ts.startsWith("u"))
				  return makeShort(10);
			      else
				  return makeInt(dt);
			  }
			  return makeInt(dt);
		      }
		      else if (o instanceof String)
		      {
			  String ts = ((String) o).trim();

			  if (ts.endsWith("NULL"))
			      return makeShort(0);
			  else
			      return makeShort((new Short (ts)).intValue());
		      }	
		      else 
			  return getConnection().a(o, ddbp.a);
		  }
			  
		  case 10: // SCALE
		  {
		      Object o = tds.b(index, 4);

		      // Unlike LENGTH, text ending in NULL gives a null short here, not 0.
		      if (o instanceof Short)
			  return getConnection().a(o, ddbp.a);
		      else if (o instanceof Integer)
			  return makeShort(((Integer)o).intValue());
		      else if (o instanceof String)
		      {
			  String ts = ((String) o).trim();
			  if (ts.endsWith("NULL"))
			      return makeNullShort();
			  else
			      return getConnection().a(new Short(ts), ddbp.a);
		      }
		      return getConnection().a(o, ddbp.a);
		  }
		    
		  case 11: // RADIX
		  {
		      Object o = tds.b(index, 4);

		      if (o instanceof Short)
			  return getConnection().a(o, ddbp.a);
		      else if (o instanceof Integer)
			  return makeShort(((Integer)o).intValue());
		      else if (o instanceof String)
		      {
			  String ts = ((String) o).trim();
			  if (ts.endsWith("NULL"))
			      return makeNullShort();
			  else
			      return getConnection().a(new Short(ts), ddbp.a);
		      }
		      return getConnection().a(o, ddbp.a);
		  }	
		    
		  case 12 : // NULLABLE
		  {
		      Object o = tds.b(index, 4);

		      if (o instanceof Short)
			  return getConnection().a(o, ddbp.a);
		      else if (o instanceof Integer)  {
			  return makeShort(((Integer) o).intValue());
		      }
		      else if (o instanceof String)
		      {
			  // Text ending in NULL is converted from a null object. Other text is parsed as a
			  // Short, so non-numeric text throws.
			  String was = ((String) o).trim();
			  if (was.endsWith("NULL"))
			      return getConnection().a(null, ddbp.a);

			  return getConnection().a(new Short(was), ddbp.a);
		      }
		      return getConnection().a(o, ddbp.a);
		  }
		    
		  case 13 : // REMARKS
		  {
		      Object v = tds.b(index, 10);
		      if ((v != null) && (v.toString().endsWith("NULL")))
			  return  makeNullString();
		      else
			  return getConnection().a(v, ddbp.a);
		  }

		  case 14 : // COLUMN_DEF
		  {
		      // COLUMN_DEF is read from column 16, not from the requested index.
		      Object v = tds.b(16, 10);
		      if ((v != null) && (v.toString().endsWith("NULL")))
			  return makeNullString();
		      else
			  return getConnection().a(v, ddbp.a);
		  }

		  case 15 : // SQL_DATA_TYPE
		    return makeNullString();
		    
		  case 16 : // SQL_DATETIME_SUB
		    return makeNullString();

		  case 17 : // CHAR_OCTET_LENGTH
		  {
			  Object v = tds.b(19, 4);
			  dda tdaCol = tds.b(19);
			  // A text column whose trimmed value is exactly "NULL" is passed on as null.
			  if (tdaCol.w == 10 && tdaCol.d != null &&
				  ((String) tdaCol.d).trim().equals("NULL"))
				  v = null;
			  return getConnection().a(v, ddbp.a);
		  }

		  case 18 : // ORDINAL_POSITION
		  {
		      // From here the raw columns sit two to the right, and SPECIFIC_NAME repeats the raw
		      // procedure name from column 3 without the suffix stripping.
		      return getConnection().a(tds.b(20, 4), ddbp.a);
		  }

		  case 19 : // IS_NULLABLE
		    return getConnection().a(tds.b(21, 10), ddbp.a);

		  case 20 : // SPECIFIC_NAME
		    return getConnection().a((String) tds.b(3, 10), ddbp.a);
		    
		  default:		    
		    break fallback;
		}

	      // For kind 7, the type code is in column 3 and the type name is in column 4.
	      case 7:
		switch (index)
		{
		  case 3: // DATA_TYPE
		  {
		      Object o = tds.b(index, 4);
		      short ct;
		      if (o instanceof Short)
			  ct = ((Short) o).shortValue();
		      else
			  ct = ((Integer) o).shortValue();

		      if (!getConnection().a.p())
		      {
			  if (ct == ExtTypes.NCHAR)
			      return makeShort(Types.NCHAR);
			  else if (ct == ExtTypes.NCLOB)
			      return makeShort(Types.LONGNVARCHAR);
		      }

		      if (ct == ExtTypes.NCLOB)
			  return makeShort(Types.LONGVARCHAR);
		      else if (ct == Types.BIGINT)
		      {
			  String sd = (String)tds.b(4, 10);
			  if (sd != null && sd.length() == 15)
			      return makeShort(Types.DECIMAL);
		      }
		      else if (ct == Types.SMALLINT)
		      {
			  String sd = (String)tds.b(4, 10);
			  if (sd != null && sd.length() == 17)
			      return makeShort(Types.INTEGER);
		      }
		      else if (ct == Types.INTEGER)
		      {
			  String sd = (String)tds.b(4, 10);
			  if (sd != null && sd.length() == 12)
			      return makeShort(Types.BIGINT);
		      }
		      else if (ct == 10)
			  ct = (short) (getConnection().o ? Types.TIME : Types.TIMESTAMP);
		      else if (ct == 11)
			  ct = Types.TIMESTAMP;

		      return makeShort(ct);
		  }

		  case 5: // COLUMN_SIZE
		  {
		      // When o is false and the type code in column 3 is 10, 11 is added, so a size of 8
		      // becomes 19.
		      ddav x = getNumber(5);
		      if (!getConnection().o)
		      {
			  Object oo = tds.b(3, 4);
			  short ctypes;
			  if (oo instanceof Short)
			      ctypes = ((Short) oo).shortValue();
			  else
			      ctypes = ((Integer) oo).shortValue();

			  if (ctypes == 10)
			  {
			      x = makeInt(x.f(d)+11);
			  }
		      }
		      return x;
		  }

		  case 6:
		  {
		      // A value of 8 becomes 10 for type names starting with "u". Short values stay short
		      // and Integer values come back as int.
		      Object o = tds.b(index, 4);
		      if (o instanceof Short)
		      {
			  int dt = ((Short) o).intValue();
			  if (dt == 8)
			  {
			      String ts = (String) tds.b(4, 10);
			      if (ts != null && ts.startsWith("u"))
				  return makeShort(10);
			      return makeShort(dt);
			  }
			  return makeShort(dt);
		      }
		      int dt = ((Integer) o).intValue();
		      if (dt == 8)
		      {
			  String ts = (String) tds.b(4, 10);
			  if (ts != null && ts.startsWith("u"))
			      return makeShort(10);
			  return makeInt(dt);
		      }
		      return makeInt(dt);
		  }

		  case 8: // PSEUDO_COLUMN
		    return makeInt(1);

		  default:
		    break fallback;
		}

	      case 10:
	      case 11:
	      case 12:
		// For kinds 10 to 12 with k false, columns 12 and 13 are null strings and column 14 is 5.
		// Every other column goes to the superclass.
		if (!getConnection().k)
		{
		    switch (index)
		    {
		      case 12:
		      case 13:
			return makeNullString();
		      case 14:
			return makeInt(5);
		      default:
			break;
		    }
		}
		break fallback;

	      case 13:
		switch (index)
		{
		  case 4: // NON_UNIQUE
		  {
		      // A null value, or text ending in NULL, is reported as Boolean.FALSE. The value is
		      // read with the caller's requested type.
		      Object o = tds.b(4, type);
		      if (o == null)
			  o = Boolean.FALSE;
		      else if (o instanceof String && o.toString().endsWith("NULL"))
			  o = Boolean.FALSE;
		      return getConnection().a(o, ddbp.a);
		  }

		  case 8: // ORDINAL_POSITION
		  {
		      // A null value, or text ending in NULL, becomes short 0. Other text is trimmed and
		      // parsed.
		      Object o = tds.b(8, 3);
		      if (o == null)
			  o = new Short((short) 0);
		      else if (o instanceof String)
		      {
			  if (!o.toString().endsWith("NULL"))
			      return getConnection().a(Short.valueOf(o.toString().trim()), ddbp.a);
			  o = new Short((short) 0);
		      }
		      return getConnection().a(o, ddbp.a);
		  }

		  case 11:
		  case 12:
		  {
		      // Columns 11 and 12 are both read from raw column 11. A value that is not text
		      // leaves the inner switch and goes to the superclass at the original index.
		      Object o = tds.b(11, 3);
		      if (o instanceof String)
		      {
			  if (o.toString().endsWith("NULL"))
			      return makeNullShort();
			  return getConnection().a(Short.valueOf(o.toString().trim()), ddbp.a);
		      }
		      break;
		  }

		  case 13:
		    return makeNullString();

		  default:
		    break;
		}
		break fallback;

	      case 14:
		// For kind 14 with k false, column 6 is a null string.
		if (!getConnection().k && index == 6)
		    return makeNullString();
		break fallback;

	      case 15:
		// Kind 15 swaps the first two columns: column 1 is read from column 2. Column 2 is the
		// name from b.m.a(2) when that name is non-empty, and column 1 otherwise.
		if (index == 1)
		{
		    index = 2;
		    break fallback;
		}
		if (index == 2)
		{
		    String name = null;
		    if (b.m != null)
			name = (String) b.m.a(2);
		    if (name != null && !name.equals(""))
		    {
			ddav x = ddav.a(getConnection().a);
			x.a(name);
			return x;
		    }
		    index = 1;
		}
		break fallback;

	      case 23:
		// For kind 23, column 5 is fixed at 1 and columns above 3 shift by three before the shared
		// switch. For example, 6 becomes 9 and returns the raw name, and 4 becomes 7 and goes to
		// the superclass.
		if (index == 5)
		    return makeInt(1);
		if (index > 3)
		    index += 3;
		break;

	      default:
		break fallback;
	    }

	    // columns shared by the statement kinds that break out above
	    switch (index)
	    {
	      // Only kinds 5 and 23 reach this switch, since every other branch returns or breaks to
	      // fallback.
	      case 3:
	      {
		  String name = (String) tds.b(3, 10);
		  // strip the ";n" suffix of the procedure name
		  int semi = name.indexOf(';');
		  if (semi != -1)
		  {
		      int number = Integer.parseInt(name.substring(semi + 1));
		      if (b.a.a.q() == 0 || number == 1)
			  name = name.substring(0, semi);
		  }
		  return makeString(name);
	      }

	      case 4:
	      case 5:
	      case 6:
		return makeNullString();

	      case 8:
		return makeInt(2);

	      case 9:
		return makeString((String) tds.b(3, 10));

	      default:
		break;
	    }
	}
	}
	
	// A remapped index set in the branches above is passed on here.
	return super.a(index, type);
    }

	private  final ddav resolveParam(String desiredParamName)
		throws SQLException
	{
		// First look for the parameter in the SQL text; if OUT or OUTPUT
		// follows it, it is an output parameter.
		String sql = getConnection().i == null ? null : getConnection().i.toString();
		if (sql!=null) {
			int offset;
			int depth = 0;
	
			offset = sql.indexOf (desiredParamName);
			if (offset != -1) {
				// Skip forward past the parameter name.
				offset += desiredParamName.length();
				loop:
					while (offset < sql.length()) {
					if (sql.charAt(offset)=='/') {
						// may be comment; one left open runs to the end of the text
						if (offset+1 < sql.length() && sql.charAt(offset+1)=='*') {
							offset = sql.indexOf ("*/", offset+2);
							if (offset == -1) break loop;
							offset += 2;
							continue loop;
						}
					}
	
					if ((sql.charAt(offset)=='(')) {
						depth++;
					} else if (sql.charAt(offset)=='o' || sql.charAt(offset)=='O') {
						// Only a word starting with "out" counts.
						if (sql.regionMatches(true, offset, "OUT", 0, 3)) {
							return makeShort(4 /* output parameter */ );
						}
					}  
	
					// It's possible that value of char var contains "," or "AS".  Do some simple minded
					// checks for those.  Stop reading chars if we reach one of these.
					if ((sql.charAt(offset)==',' && depth==0) || (sql.charAt(offset)==')' && --depth<0)) break loop;
					if (offset+2 < sql.length() && (sql.charAt(offset)=='a' || sql.charAt(offset)=='A') && 
						(sql.charAt(offset+1)=='s' || sql.charAt(offset+1)=='S') && (sql.charAt(offset+2)==' ')) break loop;
					offset++;
				}

				return makeShort(1 /* input parameter */);
			}
		}
		
		Object o = tds.b(5, 3);
		if (o instanceof String)
			if ((o.toString() ).endsWith("NULL"))
				return makeShort(0);
			else
			  	return getConnection().a(new Short(o.toString().trim()), ddbp.a);
		else
			return getConnection().a(o, ddbp.a);
		    
	}
	
	/**
	 * Integer values are stored as they are, Short values are widened, and text is trimmed and
	 * parsed as an Integer, so non-numeric text throws NumberFormatException. Any other object
	 * goes to the connection's converter.
	 */
	private  final ddav getNumber(int index)
	    throws SQLException
	{
		SybaseImplConnection dcc =  getConnection();
		Object o = tds.b(index, 4);
		ddav v;

		if (o instanceof Integer)
		{
		    v = dcc.az();
		    v.a(o);
		}
		else if (o instanceof Short)
		{
		    v = dcc.az(); 
		    v.b(((Short) o).intValue());
		}
		else if (o instanceof String)
		{
		    v = dcc.az();
		    v.a(new Integer(o.toString().trim()));
		}
		else
		    v = dcc.a(o, ddbp.a);

		return v;
	}
    
    private final ddav makeString(String data)
	throws SQLException
    {
	ddav obj = getConnection().a0();
	obj.a(data);
	return obj;
    }
    
    private final ddav makeInt(int data)
	throws SQLException
    {
	ddav obj = getConnection().az();
	obj.b(data);
	return obj;
    }

    /**
     * The int is cast to short, so values outside the short range wrap: 40000 becomes -25536.
     */
    private final ddav makeShort(int data)
	throws SQLException
    {
	ddav obj = getConnection().a_();
	obj.a((short) data);
	return obj;
    } 
    
    /**
     * The catalog branches use this where the raw text ends in NULL or the column has nothing to
     * report.
     */
    private final ddav makeNullString()
	throws SQLException
    {
	ddav obj = getConnection().a0();
	obj.d();
	return obj;
    }

    private final ddav makeNullShort()
	throws SQLException
    {
	ddav obj = getConnection().a_();
	obj.d();
	return obj;
    }
}
