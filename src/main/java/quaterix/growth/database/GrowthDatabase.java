/*
 * Keeps one SQLite helper per process and stores succulents in one table, with each succulent's
 * growth records in its own table named GrowthRecord_<id>. Each public method opens an
 * EntityOperations for the right table, runs one operation and closes it. Inserts read
 * last_insert_rowid() to copy the generated id back onto the entity. A succulent must be inserted,
 * so that it has an id and its record table exists, before records are added for it. Deleting a
 * succulent drops its record table. onCreate builds the Succulent table and seeds it with one
 * sample plant.
 */
package quaterix.growth.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quaterix.growth.MainActivity;
import quaterix.growth.database2.BaseDatabaseHelper;
import quaterix.growth.database2.EntityOperations;
import quaterix.growth.entity.GrowthRecord;
import quaterix.growth.entity.Succulent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GrowthDatabase extends BaseDatabaseHelper {

	/**
	 * Set only by init; stays null until init is first called.
	 */
	private static GrowthDatabase instance;
	
	private Context context;
	
	public GrowthDatabase(Context context, String dbName, int version){

		super(context, dbName, null, version);
		this.context = context;
	}
	
	// Each succulent has its own record table; '?' is replaced by the succulent id
	private final String recordTableName="GrowthRecord_?";
	
	/**
	 * Later calls return the first instance and ignore their arguments.
	 */
	public static GrowthDatabase init(Context context, String dbName, int version){
		if(instance==null) instance = new GrowthDatabase(context, dbName, version);
		return instance;
	}
	
	public static GrowthDatabase getInstance(){
		return instance;
	}
	
	EntityOperations succulentDao(){
		return this.getSession().createEntityOperations(Succulent.class);
	}
	
	EntityOperations recordDao(Succulent succulent){
		// Requires a non-null id; for id 5 the table is "GrowthRecord_5".
		return this.getSession().createEntityOperations(GrowthRecord.class, recordTableName.replace("?", succulent.getId().toString()));
	}
	
	/**
	 * Called from onCreate with the database the framework is creating, so all sample rows and
	 * tables commit or roll back together.
	 */
	public void seedSampleData(SQLiteDatabase db)
	{
		String[] names = new String[]{"吉娃娃"};
		try{
			db.beginTransaction();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			AssetManager assets = context.getAssets();
			for(int i=names.length-1;i>=0;--i){
				final String name = names[i];
				db.execSQL("INSERT INTO Succulent (name,originTime,originType) VALUES ('"+name+"','"+formatter.format(new Date())+"',1)");
				// Reads back the id just generated by looking up the row by its name.
				Cursor cursor=db.rawQuery("SELECT id FROM Succulent WHERE name='"+name+"'", null);
				cursor.moveToFirst();
				int id = cursor.getInt(0);
				cursor.close();
				String tableName = recordTableName.replace("?", String.valueOf(id));
				this.createTable(db, GrowthRecord.class, tableName);
				// The record is dated one week ago: 3600*1000*24*7 = 604,800,000 ms, which still
				// fits in an int.
				db.execSQL("INSERT INTO "+tableName+" (time,watered,wormed,fertilized,repotted,photos,sound,desc) VALUES ('"+formatter.format(new Date(System.currentTimeMillis()-3600*1000*24*7))+"',0,0,0,0,'02.jpg',null,'从一棵小苗开始。')");
				// Copy the sample photos bundled in the assets folder named after the id
				try {
					// Lists the asset folder named after the id, for example "1", and copies each
					// file to photoRootDir + "1/" + file.
					String[] files = assets.list(String.valueOf(id));
					for(final String f: files){
						File dest = new File(MainActivity.photoRootDir+id+"/"+f);
						// Parent folders must exist before FileOutputStream can create the file.
						dest.getParentFile().mkdirs();
						InputStream inp = null;
						FileOutputStream out = null;
						try{
							inp = assets.open(id+"/"+f);
							out = new FileOutputStream(dest);
							byte[] bs = new byte[4096];
							int len;
							while ((len = inp.read(bs)) != -1) {
								out.write(bs, 0, len);
							}
						}catch(IOException e){
							
						}finally{
							// Streams are closed in finally even when a copy fails. A failed copy
							// is ignored, and the loop moves on to the next file.
							if(out!=null)out.close();
							if(inp!=null)inp.close();
						}
					}
				}catch(Exception e){
					
				}
			}
			// Reached only if no SQL statement threw; otherwise endTransaction rolls back. Errors
			// from copying photos are caught and do not cause a rollback.
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * last_insert_rowid() is tied to the connection, so it must be read right after the insert and
	 * before any other insert.
	 */
	public void insertRecord(GrowthRecord record, Succulent succulent){
		EntityOperations dao = recordDao(succulent);
		dao.insert(record);
		Cursor cursor = null;
		try{
			cursor = dao.getDatabase().rawQuery("select last_insert_rowid()", null);
			cursor.moveToFirst();
			record.setId(cursor.getInt(0));
		}finally{
			if(cursor!=null)cursor.close();
		}
		dao.close();
	}
	
	/**
	 * Runs one extra query per succulent to attach its records.
	 */
	public List loadSucculents(){
		List result = this.succulentDao().createNamedQuery("Succulent.findAll").getResultList();
		for(Succulent s: (List<Succulent>)result){
			s.setGrowthRecords(loadRecords(s));
		}
		return result;
	}
	
	public void updateRecord(GrowthRecord record, Succulent succulent){
		EntityOperations dao = recordDao(succulent);
		dao.update(record);
		dao.close();
	}
	
	/**
	 * The id must be set before the record table is created, because the table name contains the
	 * id.
	 */
	public void insertSucculent(Succulent succulent){
		EntityOperations dao = this.succulentDao();
		dao.insert(succulent);
		Cursor cursor = null;
		try{
			cursor = dao.getDatabase().rawQuery("select last_insert_rowid()", null);
			cursor.moveToFirst();
			succulent.setId(cursor.getInt(0));
		}finally{
			if(cursor!=null)cursor.close();
		}
		createTable(dao.getDatabase(), GrowthRecord.class, recordTableName.replace("?", succulent.getId().toString()));
		dao.close();
	}
	
	public void deleteRecord(GrowthRecord record, Succulent succulent){
		EntityOperations dao = this.recordDao(succulent);
		dao.delete(record);
		dao.close();
		
	}
	
	public void deleteSucculent(Succulent succulent){
		EntityOperations dao = this.succulentDao();
		dao.delete(succulent);
		// Drops the record table after deleting the row, using the id still held by the object.
		dropTable(dao.getDatabase(),GrowthRecord.class,  recordTableName.replace("?", succulent.getId().toString()));
		dao.close();
	}
	
	public void updateSucculent(Succulent succulent){
		EntityOperations dao = this.succulentDao();
		dao.update(succulent);
		dao.close();
	}
	
	/**
	 * Runs the GrowthRecord.findAll named query against this succulent's own table.
	 */
	public GrowthRecord[] loadRecords(Succulent succulent){
		EntityOperations dao = recordDao(succulent);
		GrowthRecord[] records = (GrowthRecord[])dao.createNamedQuery("GrowthRecord.findAll")
		.getResultList().toArray(new GrowthRecord[0]);
		dao.close();
		return records;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db){
		// Only the Succulent table is created here; record tables are created per succulent as
		// each one is inserted.
		this.createTable(db, Succulent.class);
		seedSampleData(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
