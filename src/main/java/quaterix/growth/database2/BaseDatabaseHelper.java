/*
 * Builds SQLite tables from the columns TableInfo reads off an entity class, drops tables by name,
 * and hands out a Session over the writable database.
 */
package quaterix.growth.database2;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Set;

import javax.persistence.Table;

import quaterix.growth.mapping.ColumnInfo;
import quaterix.growth.mapping.TableInfo;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper{
	private Session sessionHolder; 
	
	public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		this(context, name, factory, version, null);
	}

	public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	protected void createTable(SQLiteDatabase db, Class cls){
		Table table = (Table)cls.getAnnotation(Table.class);
		if(table == null){
			createTable(db, cls, cls.getSimpleName());
		}else{
			createTable(db, cls, table.name());
		}
	}

	/**
	 * Only the id column gets PRIMARY KEY, plus AUTOINCREMENT when it is an identity; NOT NULL and
	 * UNIQUE apply only to the other columns.
	 */
	protected void createTable(SQLiteDatabase db, Class cls, String tableName){
		StringBuilder sql = new StringBuilder();
		TableInfo tableInfo = TableInfo.fromClass(cls);
		
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName);
		sql.append("(");
		
		for(ColumnInfo columnInfo:(Set<ColumnInfo>)tableInfo.getColumns()){
			sql.append("`"+columnInfo.getColumnName()+"` ");
			sql.append(columnInfo.getSqlType());
			
			if(columnInfo.isId()){
				sql.append(" PRIMARY KEY");
				if(columnInfo.isIdentity()){
					sql.append(" AUTOINCREMENT");
				}
			}else{
				if(!columnInfo.isNullable()){
					sql.append(" NOT NULL");
				}
				
				if(columnInfo.isUnique()){
					sql.append(" UNIQUE");
				}
			}
			sql.append(",");
		}
		
		// Removes the comma after the last column; with no columns lastIndexOf gives -1 and
		// deleteCharAt throws.
		sql.deleteCharAt(sql.lastIndexOf(","));
		sql.append(")");
		db.execSQL(sql.toString());
	}
	
	protected void dropTable(SQLiteDatabase db, Class cls, String tableName){
		db.execSQL("DROP TABLE "+tableName);
	}
	
	public Session getSession(){
		// A closed database, for example after EntityOperations.close, makes this replace the held
		// Session with one on getWritableDatabase.
		if(sessionHolder == null||!sessionHolder.isOpen()){
			sessionHolder = new Session(getWritableDatabase());
		}
		return sessionHolder;
	}
}
