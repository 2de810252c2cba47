/*
 * Turns entity objects into INSERT, UPDATE and DELETE statements over the columns TableInfo
 * reports for one entity class, and creates Query objects for that class. toSqlLiteral writes each
 * value into the statement as a literal rather than binding it, and each statement gets its
 * database from the owning Session. The metadata is read on first use and then cached, so a table
 * name Session sets on it stays for later statements and queries.
 */
package quaterix.growth.database2;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.NamedQuery;
import javax.persistence.PersistenceException;

import quaterix.growth.mapping.ColumnInfo;
import quaterix.growth.mapping.TableInfo;

public class EntityOperations {
	private FlushModeType flushMode = FlushModeType.AUTO;
	private LockModeType lockMode = LockModeType.NONE;
	private Class entityClass;
	private TableInfo metadata;
	private Session session;
	
	EntityOperations(Class cls, Session session){
		this.entityClass = cls;
		this.session = session;
	}
	
	/**
	 * Renders the column's value of the given object as an SQL literal.
	 */
	private String toSqlLiteral(Object obj, ColumnInfo colInfo){
		String sql = "null";
		Field field = colInfo.getField();
		Class<?> type = field.getType();
		String sqlType = colInfo.getSqlType();
		Object value = null;
		
		try {
			value = field.get(obj);
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e){
		}
		
		// The value stays null when the field holds null or cannot be read, giving SQL NULL,
		// except that a non-nullable primitive column of type INTEGER or REAL gets 0 or 0.0.
		if(value == null){
			if(!colInfo.isNullable()&&type.isPrimitive()){
				if("INTEGER".equals(sqlType)){
					return "0";
				}
				if("REAL".equals(sqlType)){
					return "0.0";
				}
			}
			return sql;
		}
		
		// Booleans are stored as 1 and 0, which matches the > 0 test Query uses when it reads them
		// back.
		if(type.equals(Boolean.TYPE)||type.equals(Boolean.class)){
			return ((Boolean) value).booleanValue() ? "1":"0";
		}
		
		// The text pattern follows the column's SQL type, and Query parses with the same three
		// patterns, so changing one side alone breaks reading.
		if(type.equals(Date.class)||type.equals(Calendar.class)){
			Date date = type.equals(Calendar.class)? ((Calendar)value).getTime():(Date)value;
			if("DATE".equals(sqlType)){
				value = new SimpleDateFormat("yyyy-MM-dd").format(date);
			}else if("TIME".equals(sqlType)){
				value = new SimpleDateFormat("HH:mm:ss").format(date);
			}else{
				value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
			}
		}
		
		// Byte arrays become a hex blob literal with two digits per byte, e.g. {0x1F, (byte)0xA0}
		// gives X'1fa0'.
		if(value instanceof byte[]){
			byte[] bytes = (byte[])value;
			StringBuilder literal = new StringBuilder(bytes.length*2+3);
			literal.append("X'");
			for(int i=0;i<bytes.length;i++){
				literal.append(Character.forDigit((bytes[i]&0xf0)>>4, 16));
				literal.append(Character.forDigit(bytes[i]&0x0f, 16));
			}
			sql = literal.append("'").toString();
		}else{
			// Everything else, numbers included, becomes quoted text with single quotes doubled: 5
			// gives '5' and O'Neil gives 'O''Neil'.
			sql = "'"+value.toString().replace("'", "''")+"'";
		}
		
		return sql;
	}
	
	public TableInfo getMetadata(){
		// Built on first use and kept; Session.createEntityOperations may set a table name on it
		// right after construction.
		if(metadata==null){
			metadata = TableInfo.fromClass(entityClass);
		}
		return metadata;
	}
	
	public Query createQuery(String sql){
		return new Query(entityClass, sql, this);
	}
	
	public SQLiteDatabase getDatabase(){
		return session.getDatabase();
	}
	
	/**
	 * Looks the name up among the entity's named queries, throws IllegalArgumentException if it is
	 * absent, and copies the annotation's lock mode onto the new Query.
	 */
	public Query createNamedQuery(String name){
		TableInfo tableInfo = getMetadata();
		NamedQuery namedQuery = tableInfo.findNamedQuery(name);
		if(namedQuery == null){
			throw new IllegalArgumentException(name);
		}
		
		Query query = createQuery(namedQuery.query());
		query.setLockMode(namedQuery.lockMode());
		
		return query;
	}
	
	public void delete(Object obj){
		TableInfo tableInfo = getMetadata();
		StringBuilder sql = new StringBuilder();
		
		sql.append("DELETE FROM ");
		sql.append(tableInfo.getTableName());
		sql.append(" WHERE ");
		
		// With an id column the row is matched by id alone; without one, every mapped column must
		// equal the object's value, joined with AND.
		ColumnInfo idColumn = tableInfo.findIdColumn();
		if(idColumn != null){
			sql.append("`"+idColumn.getColumnName()+"`  = ");
			sql.append(toSqlLiteral(obj, idColumn));
		}else{
			boolean first=true;
			Set<ColumnInfo> columns = tableInfo.getColumns();
			for(ColumnInfo column:columns){
				if(!first){
					sql.append(" AND ");
				}
				
				sql.append("`"+column.getColumnName()+"`  = ");
				sql.append(toSqlLiteral(obj, column));
				
				first = false;
			}
		}
		
		SQLiteDatabase database = getDatabase();
		if(getFlushMode() != FlushModeType.AUTO){
			database.execSQL(sql.toString());
		}
		
		// endTransaction commits only after setTransactionSuccessful, so an exception from execSQL
		// rolls the statement back.
		try {
			database.beginTransaction();
			database.execSQL(sql.toString());
			database.setTransactionSuccessful();
		} finally{
			if(database != null){
				database.endTransaction();
			}
		}
	}
	
	public Object update(Object obj){
		TableInfo tableInfo = getMetadata();
		ColumnInfo idColumn = tableInfo.findIdColumn();
		
		// Without an id column no row can be addressed, so update refuses with
		// PersistenceException.
		if(idColumn == null){
			throw new PersistenceException("ManagedType "+tableInfo.getEntityName()+" does not have Id Attribute.");
		}
		
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append(tableInfo.getTableName());
		sql.append(" SET ");
		
		boolean first = true;
		// Every column except the id goes into SET; for id 7 and name Ann this gives UPDATE Person
		// SET `name`  = 'Ann' WHERE id = '7'.
		for(ColumnInfo column:(Set<ColumnInfo>)tableInfo.getColumns()){
			if(column.isId())continue;
			
			if(!first){
				sql.append(",");
			}
			
			sql.append("`"+column.getColumnName()+"`  = ");
			sql.append(toSqlLiteral(obj, column));
			
			first = false;
		}
		
		sql.append(" WHERE ");
		sql.append(idColumn.getColumnName());
		sql.append(" = ");
		sql.append(toSqlLiteral(obj, idColumn));
		
		SQLiteDatabase database = getDatabase();
		// Outside AUTO flush mode the statement runs without a transaction and the method returns
		// at once.
		if(getFlushMode() != FlushModeType.AUTO){
			database.execSQL(sql.toString());
			return obj;
		}
		
		try {
			database.beginTransaction();
			database.execSQL(sql.toString());
			database.setTransactionSuccessful();
		} finally{
			if(database != null){
				database.endTransaction();
			}
		}
		
		return obj;
	}
	
	public void insert(Object obj){
		TableInfo tableInfo = getMetadata();
		StringBuilder sql = new StringBuilder();
		
		sql.append("INSERT INTO ");
		sql.append(tableInfo.getTableName());
		sql.append("(");
		
		boolean first=true;
		Set<ColumnInfo> columns = tableInfo.getColumns();
		// The column list and the value list walk the same Set, so each value lines up with its
		// column by position.
		for(ColumnInfo column:columns){
			if(!first){
				sql.append(",");
			}
			
			sql.append("`"+column.getColumnName()+"`");
			
			first = false;
		}
		
		sql.append(") VALUES (");
		first=true;
		for(ColumnInfo column:columns){
			if(!first){
				sql.append(",");
			}
			
			// toSqlLiteral quotes numbers, so an unset primitive id arrives here as '0'.
			String literal = toSqlLiteral(obj, column);
			// A generated id left at a primitive's 0 is no id yet, as null is for a boxed one.
			sql.append(column.isIdentity()&&column.getType().isPrimitive()&&"'0'".equals(literal)?"null":literal);
			
			first = false;
		}
		
		sql.append(")");
		
		SQLiteDatabase database = getDatabase();
		if(getFlushMode() != FlushModeType.AUTO){
			database.execSQL(sql.toString());
		}
		
		try {
			database.beginTransaction();
			database.execSQL(sql.toString());
			database.setTransactionSuccessful();
		} finally{
			if(database != null){
				database.endTransaction();
			}
		}
	}
	
	public FlushModeType getFlushMode(){
		return this.flushMode;
	}
	
	/**
	 * Closing the shared database also ends the Session, so the next BaseDatabaseHelper.getSession
	 * call opens a new one.
	 */
	public void close(){
		getDatabase().close();
	}
}
