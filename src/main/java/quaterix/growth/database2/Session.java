/*
 * Wraps one SQLiteDatabase shared by the EntityOperations it creates; BaseDatabaseHelper checks
 * isOpen to decide when to replace the Session.
 */
package quaterix.growth.database2;

import android.database.sqlite.SQLiteDatabase;

public class Session {
	private SQLiteDatabase database;
	
	Session(SQLiteDatabase database){
		this.database = database;
	}
	
	SQLiteDatabase getDatabase(){
		return database;
	}
	
	public EntityOperations createEntityOperations(Class cls){
		return new EntityOperations(cls, this);
	}
	
	/**
	 * Sets the given table name on the new operations' metadata.
	 */
	public EntityOperations createEntityOperations(Class cls, String tableName){
		EntityOperations entityOperations = new EntityOperations(cls, this);
		entityOperations.getMetadata().setTableName(tableName);
		return entityOperations;
	}
	
	public boolean isOpen(){
		return database!=null&&database.isOpen();
	}
}
