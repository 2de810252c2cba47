/*
 * Tests BaseDatabaseHelper's layer that maps annotated classes onto SQLite. createTable turns
 * javax.persistence annotations into a CREATE statement. EntityOperations, taken from the session,
 * inserts objects into one table and runs entity queries over it, and Query rewrites those queries
 * into SQL with the parameters written in as literals. setUp opens an in-memory database whose
 * onCreate and onUpgrade do nothing, so each test makes only the tables it needs. columns parses a
 * table's stored CREATE statement back into a map so column types can be checked.
 */
package quaterix.growth.database2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PersistenceException;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class OrmTest {

    @Entity
    @Table(name = "kinds")
    public static class Kinds {
        /**
         * IDENTITY generation adds AUTOINCREMENT to the primary key.
         */
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY) @Column(name = "id") int id;
        @Column(name = "flag") boolean flag;
        /**
         * nullable = false becomes NOT NULL.
         */
        @Column(name = "count", nullable = false) int count;
        /**
         * Primitive and boxed integers and booleans all map to INTEGER, a float to REAL and a byte
         * array to BLOB.
         */
        @Column(name = "big") Long big;
        @Column(name = "ratio") float ratio;
        @Column(name = "data") byte[] data;
        /**
         * The temporal type picks DATE or TIME; a Date without one, such as stamp, becomes
         * TIMESTAMP.
         */
        @Column(name = "day") @Temporal(TemporalType.DATE) Date day;
        @Column(name = "clock") @Temporal(TemporalType.TIME) Date clock;
        @Column(name = "stamp") Date stamp;
        /**
         * length 40 becomes VARCHAR(40) and unique adds UNIQUE; with no length, name gets
         * VARCHAR(255), and note's length 0 gives TEXT.
         */
        @Column(name = "code", length = 40, unique = true) String code;
        @Column(name = "name") String name;
        @Column(name = "note", length = 0) String note;
        String notAColumn;
    }

    @Entity
    @NamedQueries({
        // Uses a named parameter, a positional one and field names, which getSql maps to column
        // names, so key becomes _id.
        @NamedQuery(name = "Sample.find", query = "SELECT s FROM Sample s WHERE s.flag = :flag AND s.text = ?1 ORDER BY s.key DESC")
    })
    public static class Sample {
        // With no @GeneratedValue this is a plain INTEGER PRIMARY KEY, which SQLite fills with the
        // next rowid when the key is null on insert.
        @Id @Column(name = "_id") Integer key;
        @Column(name = "flag") boolean flag;
        @Column(name = "boxed") Boolean boxed;
        @Column(name = "at") Date at;
        @Column(name = "text") String text;
        @Column(name = "data") byte[] data;

        public Sample() {
        }
    }

    @Entity
    public static class NoId {
        @Column(name = "v") String v;
    }

    private BaseDatabaseHelper helper;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // A null name gives an in-memory database, new for each test.
        helper = new BaseDatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        db = helper.getWritableDatabase();
    }

    @Test
    public void createTableTakesTypesAndKeysFromTheAnnotations() {
        helper.createTable(db, Kinds.class);
        // The third argument overrides the table name.
        helper.createTable(db, Sample.class, "Sample_7");

        Map<String, String> kinds = columns("kinds");
        assertEquals(12, kinds.size());
        assertEquals("INTEGER PRIMARY KEY AUTOINCREMENT", kinds.get("id"));
        assertEquals("INTEGER", kinds.get("flag"));
        assertEquals("INTEGER NOT NULL", kinds.get("count"));
        assertEquals("INTEGER", kinds.get("big"));
        assertEquals("REAL", kinds.get("ratio"));
        assertEquals("BLOB", kinds.get("data"));
        assertEquals("DATE", kinds.get("day"));
        assertEquals("TIME", kinds.get("clock"));
        assertEquals("TIMESTAMP", kinds.get("stamp"));
        assertEquals("VARCHAR(40) UNIQUE", kinds.get("code"));
        assertEquals("VARCHAR(255)", kinds.get("name"));
        assertEquals("TEXT", kinds.get("note"));
        // an @Id without @GeneratedValue is no AUTOINCREMENT
        assertEquals("INTEGER PRIMARY KEY", columns("Sample_7").get("_id"));
    }

    @Test
    public void valuesRoundTripThroughAnEntityQuery() {
        helper.createTable(db, Sample.class, "Sample_7");
        // These operations are bound to Sample_7 rather than to a name taken from the class.
        EntityOperations ops = helper.getSession().createEntityOperations(Sample.class, "Sample_7");
        Sample full = new Sample();
        full.flag = true;
        full.boxed = Boolean.FALSE;
        // A millisecond timestamp, to show the Date comes back exactly.
        full.at = new Date(1614834367000L);
        full.text = "it's";
        // Bytes 0, 0x7f, 0x80 and 0xff check that a BLOB keeps every byte value.
        full.data = new byte[]{0, 0x7f, (byte) 0x80, (byte) 0xff, 10};
        ops.insert(full);
        Sample empty = new Sample();
        // An object left at its defaults: its nulls must come back null and the primitive flag
        // false.
        ops.insert(empty);

        List rows = ops.createQuery("SELECT s FROM Sample s ORDER BY s.key").getResultList();

        assertEquals(2, rows.size());
        Sample a = (Sample) rows.get(0), b = (Sample) rows.get(1);
        assertTrue(a.flag);
        assertEquals(Boolean.FALSE, a.boxed);
        assertEquals(full.at, a.at);
        assertEquals("it's", a.text);
        assertArrayEquals(full.data, a.data);
        assertFalse(b.flag);
        assertNull(b.boxed);
        assertNull(b.at);
        assertNull(b.text);
        assertNull(b.data);
    }

    @Test
    public void newRowsGetGeneratedIdsAndTheirDateAndTimeBack() throws Exception {
        helper.createTable(db, Kinds.class);
        EntityOperations ops = helper.getSession().createEntityOperations(Kinds.class);
        Kinds first = new Kinds();
        // The same instant goes into a DATE column and a TIME column.
        first.day = first.clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2021-03-04 05:06:07");
        ops.insert(first);
        ops.insert(new Kinds());

        List rows = ops.createQuery("SELECT k FROM Kinds k ORDER BY k.id").getResultList();

        Kinds a = (Kinds) rows.get(0), b = (Kinds) rows.get(1);
        // AUTOINCREMENT hands out 1 and 2 in insertion order.
        assertEquals(1, a.id);
        assertEquals(2, b.id);
        // day keeps only the date, read back at midnight; clock keeps only the time, read back on
        // the default day that parsing a bare time gives.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2021-03-04"), a.day);
        assertEquals(new SimpleDateFormat("HH:mm:ss").parse("05:06:07"), a.clock);
        // A null Date is stored as null and read back as null.
        assertNull(b.day);
    }

    @Test
    public void getSqlRewritesTheEntityQueryAndItsParameters() throws Exception {
        helper.createTable(db, Sample.class, "Sample_7");
        EntityOperations ops = helper.getSession().createEntityOperations(Sample.class, "Sample_7");
        Sample match = new Sample();
        match.flag = true;
        match.text = "it's";
        ops.insert(match);
        Sample other = new Sample();
        other.text = "it's";
        ops.insert(other);
        Query query = ops.createNamedQuery("Sample.find");
        // The keys match the query's :flag and ?1, with the positional one keyed by its number as
        // a string.
        Map<Object, Object> parameters = new LinkedHashMap<Object, Object>();
        parameters.put("flag", Boolean.TRUE);
        parameters.put("1", "it's");
        // The private parameters map is filled by reflection.
        Field field = Query.class.getDeclaredField("parameters");
        field.setAccessible(true);
        field.set(query, parameters);

        // The entity name becomes the table and fields become backquoted columns; true becomes 1,
        // and the string is quoted with its own quote doubled.
        assertEquals("SELECT * FROM Sample_7 WHERE `flag` = 1 AND `text` = 'it''s' ORDER BY `_id` DESC",
                query.getSql());
        List rows = query.getResultList();
        // Only the row with the flag set matches.
        assertEquals(1, rows.size());
        assertEquals(Integer.valueOf(1), ((Sample) rows.get(0)).key);

        Map<Object, Object> more = new HashMap<Object, Object>();
        // A null value is written as the word null, and a number is written without quotes.
        more.put("flag", null);
        more.put("1", 7);
        field.set(query, more);
        assertEquals("SELECT * FROM Sample_7 WHERE `flag` = null AND `text` = 7 ORDER BY `_id` DESC",
                query.getSql());
    }

    @Test
    public void unknownNamedQueryAndUpdateWithoutIdAreRefused() {
        // Created without a table name.
        EntityOperations ops = helper.getSession().createEntityOperations(Sample.class);
        try {
            ops.createNamedQuery("Sample.missing");
            fail();
        } catch (IllegalArgumentException expected) {
            // The message is just the missing query's name.
            assertEquals("Sample.missing", expected.getMessage());
        }
        try {
            // NoId declares no named queries, so this name is unknown too.
            helper.getSession().createEntityOperations(NoId.class).createNamedQuery("NoId.findAll");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        NoId noId = new NoId();
        noId.v = "x";
        try {
            // update with no @Id field fails with a PersistenceException that names the class.
            helper.getSession().createEntityOperations(NoId.class).update(noId);
            fail();
        } catch (PersistenceException expected) {
            assertTrue(expected.getMessage().contains("NoId"));
        }
    }

    /** Column name to its definition, read back from the table's CREATE statement. */
    private Map<String, String> columns(String table) {
        // sqlite_master keeps each table's CREATE statement in its sql column.
        Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            assertTrue(c.moveToFirst());
            String sql = c.getString(0);
            Map<String, String> result = new HashMap<String, String>();
            // Takes the text inside the outer parentheses and splits it on commas, which holds as
            // long as no column definition contains a comma, as is the case here.
            for (String column : sql.substring(sql.indexOf('(') + 1, sql.lastIndexOf(')')).split(",")) {
                String[] parts = column.trim().split(" ", 2);
                // The first word is the column name, without backquotes; the rest is its
                // definition.
                result.put(parts[0].replace("`", ""), parts[1]);
            }
            return result;
        } finally {
            c.close();
        }
    }
}
