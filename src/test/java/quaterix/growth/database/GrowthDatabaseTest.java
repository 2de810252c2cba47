/*
 * Tests GrowthDatabase on each test's new application database. The first load seeds a sample
 * succulent with id 1, one week-old record and a photo copied from assets. Later succulents take
 * ids after it, each gets its own GrowthRecord_<id> table, and deleting one drops that table.
 * setUp drops the singleton before init so the seed happens again in every test.
 */
package quaterix.growth.database;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import quaterix.growth.MainActivity;
import quaterix.growth.TestSupport;
import quaterix.growth.entity.GrowthRecord;
import quaterix.growth.entity.Succulent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GrowthDatabaseTest {

    private Context context;
    private GrowthDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        context = RuntimeEnvironment.getApplication();
        // opened as MainActivity opens it; the file is only created on first use
        db = GrowthDatabase.init(context, "succulents.db", 1);
    }

    @Test
    public void firstOpenSeedsTheSampleSucculentItsRecordAndPhoto() throws Exception {
        // Deleted first, so the byte comparison below proves this load wrote the photo.
        File photo = new File(MainActivity.photoRootDir + "1/02.jpg");
        photo.delete();

        // The first use creates the tables and seeds them.
        List succulents = db.loadSucculents();

        assertEquals(1, succulents.size());
        Succulent sample = (Succulent) succulents.get(0);
        assertEquals(Integer.valueOf(1), sample.getId());
        assertEquals("吉娃娃", sample.getName());
        GrowthRecord[] records = sample.getGrowthRecords();
        assertEquals(1, records.length);
        // Photo names are stored without folders; the file lives under the succulent's id.
        assertArrayEquals(new String[]{"02.jpg"}, records[0].getPhotoFilenames());
        assertEquals("从一棵小苗开始。", records[0].getDescription());
        assertFalse(records[0].isWatered());
        // dated a week back, so it is not today's record
        assertNull(sample.getTodayGrowthRecord());
        // Records for succulent 1 live in a table named after its id.
        assertTrue(tableExists("GrowthRecord_1"));
        assertArrayEquals(read(context.getAssets().open("1/02.jpg")), read(new FileInputStream(photo)));
    }

    @Test
    public void insertsUpdatesAndDeletesReadBackInOrder() {
        Succulent a = succulent("A");
        db.insertSucculent(a);
        Succulent b = succulent("B");
        db.insertSucculent(b);
        // The seed took id 1, so new succulents go on from 2.
        assertEquals(Integer.valueOf(2), a.getId());
        assertEquals(Integer.valueOf(3), b.getId());
        assertTrue(tableExists("GrowthRecord_2"));
        // A new succulent starts with an empty record table, read back as an empty array.
        assertEquals(0, db.loadRecords(a).length);

        GrowthRecord first = new GrowthRecord();
        first.setWatered(true);
        first.setPhotoFilenames(new String[]{"x.jpg", "y.jpg"});
        first.setDescription("it's");
        db.insertRecord(first, a);
        GrowthRecord second = new GrowthRecord();
        second.setSoundFilename("s.3gp");
        db.insertRecord(second, a);

        GrowthRecord[] records = db.loadRecords(a);
        assertEquals(2, records.length);
        assertTrue(records[0].isWatered());
        assertArrayEquals(new String[]{"x.jpg", "y.jpg"}, records[0].getPhotoFilenames());
        assertEquals("it's", records[0].getDescription());
        assertEquals("s.3gp", records[1].getSoundFilename());
        // A photo list that was never set reads back as null, not as an empty array.
        assertNull(records[1].getPhotoFilenames());
        assertEquals(0, db.loadRecords(b).length);

        first.setWormed(true);
        first.setDescription("changed");
        // updateRecord rewrites the row stored for first; the other record keeps its values.
        db.updateRecord(first, a);
        records = db.loadRecords(a);
        assertTrue(records[0].isWormed());
        assertEquals("changed", records[0].getDescription());
        assertFalse(records[1].isWormed());
        assertNull(records[1].getDescription());

        // Deleting one record leaves the other in place.
        db.deleteRecord(first, a);
        records = db.loadRecords(a);
        assertEquals(1, records.length);
        assertEquals("s.3gp", records[0].getSoundFilename());

        List succulents = db.loadSucculents();
        // loadSucculents lists the newest id first and loads each one's records.
        assertEquals("B", ((Succulent) succulents.get(0)).getName());
        assertEquals("A", ((Succulent) succulents.get(1)).getName());
        assertEquals("吉娃娃", ((Succulent) succulents.get(2)).getName());
        assertEquals(1, ((Succulent) succulents.get(1)).getGrowthRecords().length);

        db.deleteSucculent(a);
        succulents = db.loadSucculents();
        assertEquals(2, succulents.size());
        assertEquals("B", ((Succulent) succulents.get(0)).getName());
        assertEquals("吉娃娃", ((Succulent) succulents.get(1)).getName());
        // Deleting a succulent drops its record table and leaves the others.
        assertFalse(tableExists("GrowthRecord_2"));
        assertTrue(tableExists("GrowthRecord_3"));
    }

    private static Succulent succulent(String name) {
        Succulent s = new Succulent();
        s.setName(name);
        s.setOriginTime(new Date());
        s.setOriginType(2);
        return s;
    }

    private boolean tableExists(String name) {
        // sqlite_master lists every table, so a row for the name means the table exists.
        Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{name});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end.
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
