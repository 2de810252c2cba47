/*
 * Holds one entity query, rewrites it into SQL against the mapped table, and runs it to build
 * entity objects. getSql replaces the entity name and its alias with the table name and the column
 * names, then writes the parameter values into the text as literals. getResultList runs that SQL
 * and fills a new instance for each row through reflection. The EntityOperations that created the
 * query supplies both the metadata and the database.
 */
package quaterix.growth.database2;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;

import quaterix.growth.mapping.ColumnInfo;
import quaterix.growth.mapping.TableInfo;

public class Query {
	private Class entityClass;
	private String sql;
	//Named Parameters or Positional Parameters
	private Map parameters;
	private int maxResults = -1;
	private FlushModeType flushMode = FlushModeType.AUTO;
	private LockModeType lockMode = LockModeType.NONE;
	private EntityOperations entityOperations;
	
	Query(Class cls, String sql, EntityOperations entityOperations){
		this.entityClass = cls;
		this.sql = sql;
		this.entityOperations = entityOperations;
	}
	
	public Query setLockMode(LockModeType lockMode){
		this.lockMode = lockMode;
		return this;
	}
	
	/**
	 * Translates the entity query into SQL and substitutes the parameters.
	 */
	public String getSql(){
		String sql = this.sql;
		TableInfo tableInfo = entityOperations.getMetadata();
		
		// Finds the entity name followed by its alias: in SELECT p FROM Person p WHERE p.name = :n
		// the match is ' Person p', with alias p.
		Matcher matcher = Pattern.compile("\\s+"+tableInfo.getEntityName()+"\\s+(\\S+)").matcher(sql);
		if(matcher.find()){
			// Replaces the entity name and alias with the table name, then turns the standalone
			// selected alias into *, giving SELECT * FROM <table> WHERE p.name = :n.
			sql = sql.replace(matcher.group(), " "+tableInfo.getTableName());
			String tableAlias = matcher.group(1);
			sql = sql.replaceAll("\\s+"+tableAlias+"\\s+", " * ");
			
			// Each alias.attribute whose attribute TableInfo knows becomes the backticked column
			// name, so p.name turns into its column; unknown attributes stay as written.
			matcher = Pattern.compile("\\b"+tableAlias+"\\.([^\\s=]+)").matcher(sql);
			while(matcher.find()){
				ColumnInfo colInfo = tableInfo.findColumn(matcher.group(1));
				if(colInfo != null){
					sql = sql.replace(matcher.group(), "`"+colInfo.getColumnName()+"`");
				}
			}
		}
		
		if(parameters != null){
			String value;
			// Every occurrence of :key and ?key is replaced, so key n with value Ann turns :n into
			// 'Ann'. Only values whose class is exactly java.util.Date use the date-time pattern,
			// and other non-string objects, numbers included, go in unquoted through toString.
			for(Object key:parameters.keySet()){
				Object obj = parameters.get(key);
				if(obj instanceof Boolean){
					value = ((Boolean)obj).booleanValue()?"1":"0";
				}else if(obj instanceof byte[]){
					byte[] bytes = (byte[])obj;
					StringBuilder literal = new StringBuilder(bytes.length*2+3);
					literal.append("X'");
					for(int i=0;i<bytes.length;i++){
						literal.append(Character.forDigit((bytes[i]&0xf0)>>4, 16));
						literal.append(Character.forDigit(bytes[i]&0x0f, 16));
					}
					value = literal.append("'").toString();
				}else if(obj instanceof String){
					value = "'"+((String)obj).replace("'", "''")+"'";
				}else{
					if(obj==null){
						value = "null";
					}else if(obj.getClass().equals(Date.class)){
						value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(obj);
					}else{
						value = obj.toString();
					}
				}
				
				//Named and Positional Parameters
				sql = sql.replace(":"+key, value).replace("?"+key, value);
			}
		}
		
		return sql;
	}
	
	public List getResultList(){
		List results = new ArrayList();
		Cursor cursor = null;
		
		TableInfo tableInfo = entityOperations.getMetadata();
		Set<ColumnInfo> columns = tableInfo.getColumns();
		
		try {
			// The values are already written into the SQL, so no bind arguments are passed.
			cursor = entityOperations.getDatabase().rawQuery(getSql(), null);
			Object result;
			while(cursor.moveToNext()){
				// Each row gets a new instance from the no-argument constructor; a failure there
				// becomes a RuntimeException.
				result = entityClass.newInstance();
				for(ColumnInfo colInfo:columns){
					Field field = colInfo.getField();
					Class type = colInfo.getType();
					// Throws IllegalArgumentException when the result has no column for a mapped
					// field, so the query must select every mapped column, as the * rewrite does.
					int colIndex = cursor.getColumnIndexOrThrow(colInfo.getColumnName());
					
					// Primitive fields are set straight from the cursor; booleans read as true
					// when the stored value is above 0, matching the stored 1 or 0.
					if(type.equals(boolean.class)){//boolean
						field.setBoolean(result, cursor.getShort(colIndex)>0);
					}else if(type.equals(byte.class)){//byte
						field.setByte(result, (byte)cursor.getShort(colIndex));
					}else if(type.equals(short.class)){//short
						field.setShort(result, cursor.getShort(colIndex));
					}else if(type.equals(int.class)){//int
						field.setInt(result, cursor.getInt(colIndex));
					}else if(type.equals(long.class)){//long
						field.setLong(result, cursor.getLong(colIndex));
					}else if(type.equals(float.class)){//float
						field.setFloat(result, cursor.getFloat(colIndex));
					}else if(type.equals(double.class)){//double
						field.setDouble(result, cursor.getDouble(colIndex));
					}else if(type.equals(char.class)){//char
						// A null or empty string gives char 0; otherwise the field gets the first
						// character.
						String str = cursor.getString(colIndex);
						if(str!=null&&str.length()>0){
							field.setChar(result, str.charAt(0));
						}else{
							field.setChar(result, (char)0);
						}
					}else{
						// Boxed and object types check for SQL NULL first and leave the field
						// null.
						if(cursor.isNull(colIndex)){
							field.set(result, null);
							continue;
						}
						if(type.equals(Boolean.class)){//Boolean
							field.set(result, cursor.getShort(colIndex)>0?Boolean.TRUE:Boolean.FALSE);
						}else if(type.equals(Byte.class)){//Byte
							field.set(result, (byte)cursor.getShort(colIndex));
						}else if(type.equals(Short.class)){//Short
							field.set(result, cursor.getShort(colIndex));
						}else if(type.equals(Integer.class)){//Integer
							field.set(result, cursor.getInt(colIndex));
						}else if(type.equals(Long.class)){//Long
							field.set(result, cursor.getLong(colIndex));
						}else if(type.equals(Float.class)){//Float
							field.set(result, cursor.getFloat(colIndex));
						}else if(type.equals(Double.class)){//Double
							field.set(result, cursor.getDouble(colIndex));
						}else if(type.equals(byte[].class)){//byte[]
							field.set(result, cursor.getBlob(colIndex));
						}else{
							String str = cursor.getString(colIndex);
							
							if(type.equals(Character.class)){//Character
								if(str.length()>0){
									field.set(result, str.charAt(0));
								}else{
									field.set(result, (char)0);
								}
							}else if(type.equals(java.sql.Date.class)){//Date
								// The java.sql types parse with their own valueOf methods, which
								// expect the JDBC escape formats.
								field.set(result, java.sql.Date.valueOf(str));
							}else if(type.equals(Time.class)){//Time
								field.set(result, Time.valueOf(str));
							}else if(type.equals(Timestamp.class)){//Timestamp
								field.set(result, Timestamp.valueOf(str));
							}else if(type.equals(java.util.Date.class)||type.equals(Calendar.class)){//Date\Calendar
								// Read back in the format insert wrote for the column's type.
								String sqlType = colInfo.getSqlType();
								java.util.Date date = new SimpleDateFormat("DATE".equals(sqlType)?"yyyy-MM-dd":"TIME".equals(sqlType)?"HH:mm:ss":"yyyy-MM-dd HH:mm:ss").parse(str);
								// A Calendar is rebuilt from the parsed Date through
								// Calendar.getInstance, so it takes the default time zone and
								// locale.
								if(type.equals(Calendar.class)){
									Calendar c = Calendar.getInstance();
									c.setTime(date);
									field.set(result, c);
								}else{
									field.set(result, date);
								}
							}else if(type.equals(String.class)){//String
								field.set(result, str);
							}
						}
					}
				}
				results.add(result);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		}catch (ExceptionInInitializerError e) {
			throw new RuntimeException(e);
		}catch (SecurityException e) {
			throw e;
		}catch (ParseException e) {
			throw new RuntimeException(e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return results;
	}
}
