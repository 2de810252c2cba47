/*
 * Robolectric tests for the entity classes: how a growth record stores its photo filenames, how a
 * succulent picks today's record and its latest photo, and whether a succulent with its records
 * comes back intact from an Android Parcel. Each test builds fresh objects with the two helpers at
 * the bottom, and the parcel test compares fields by reflection.
 */
package quaterix.growth.entity;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Robolectric supplies a working Parcel in a plain JVM test, which the parcel round-trip needs.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityTest {

    @Test
    public void photoNamesAreJoinedAndSplitBack() {
        GrowthRecord record = new GrowthRecord();
        assertNull(record.getPhotoFilenames());
        record.setPhotoFilenames(new String[]{"a.jpg", "b.jpg", "c.jpg"});
        assertArrayEquals(new String[]{"a.jpg", "b.jpg", "c.jpg"}, record.getPhotoFilenames());
        record.setPhotoFilenames(new String[]{"d.jpg"});
        assertArrayEquals(new String[]{"d.jpg"}, record.getPhotoFilenames());
        // An empty array reads back as null, just like a record whose filenames were never set.
        record.setPhotoFilenames(new String[0]);
        assertNull(record.getPhotoFilenames());
        record.setPhotoFilenames(new String[]{"e.jpg"});
        // Setting null clears a value that was set before.
        record.setPhotoFilenames(null);
        assertNull(record.getPhotoFilenames());
    }

    @Test
    public void todayRecordIsTheLastOneWhenItsDayIsToday() {
        Succulent succulent = new Succulent();
        assertNull(succulent.getTodayGrowthRecord());
        succulent.setGrowthRecords(new GrowthRecord[0]);
        assertNull(succulent.getTodayGrowthRecord());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        GrowthRecord old = record(yesterday.getTime());
        GrowthRecord earlier = new GrowthRecord(), today = new GrowthRecord();
        succulent.setGrowthRecords(new GrowthRecord[]{old, earlier, today});
        assertSame(today, succulent.getTodayGrowthRecord());
        // Only the last record is checked: here it is from yesterday, so the result is null even
        // though the array holds the today record.
        succulent.setGrowthRecords(new GrowthRecord[]{today, old});
        assertNull(succulent.getTodayGrowthRecord());

        // the same day of the year four years ago is not today
        Calendar past = Calendar.getInstance();
        int dayOfYear = past.get(Calendar.DAY_OF_YEAR);
        past.add(Calendar.YEAR, -4);
        // Setting the day after moving the year back keeps the day of year equal, so only the year
        // differs and the check must include the year.
        past.set(Calendar.DAY_OF_YEAR, dayOfYear);
        succulent.setGrowthRecords(new GrowthRecord[]{record(past.getTime())});
        assertNull(succulent.getTodayGrowthRecord());
    }

    @Test
    public void lastPhotoIsTheLastNameOfTheNewestRecordWithPhotos() {
        Succulent succulent = new Succulent();
        assertNull(succulent.getLastPhotoFilename());
        GrowthRecord first = photos("a.jpg", "b.jpg"), second = photos("c.jpg", "d.jpg"), none = photos();
        succulent.setGrowthRecords(new GrowthRecord[]{none});
        assertNull(succulent.getLastPhotoFilename());
        // The trailing record without photos is skipped, so the result is the last name of second,
        // "d.jpg".
        succulent.setGrowthRecords(new GrowthRecord[]{first, second, none});
        assertEquals("d.jpg", succulent.getLastPhotoFilename());
    }

    @Test
    public void succulentWithItsRecordsSurvivesAParcel() throws Exception {
        // The odd milliseconds check that the time survives the parcel at full precision.
        GrowthRecord r1 = record(new Date(1600000000123L));
        r1.setId(11);
        r1.setWatered(true);
        r1.setFertilized(true);
        r1.setPhotoFilenames(new String[]{"a.jpg", "b.jpg"});
        r1.setSoundFilename("s.3gp");
        r1.setDescription("first");
        GrowthRecord r2 = record(new Date(1600100000456L));
        r2.setId(12);
        r2.setWormed(true);
        r2.setRepotted(true);
        Succulent s = new Succulent();
        s.setId(5);
        // A non-ASCII name checks that strings survive the parcel's encoding.
        s.setName("玉露");
        s.setOriginTime(new Date(1500000000789L));
        s.setOriginType(3);
        s.setColor(0xff123456);
        s.setGrowthRecords(new GrowthRecord[]{r1, r2});

        Parcel parcel = Parcel.obtain();
        s.writeToParcel(parcel, 0);
        // Rewinding to 0 is required; otherwise reading would start at the end of what was just
        // written.
        parcel.setDataPosition(0);
        Succulent copy = Succulent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertNotSame(s, copy);
        assertFieldsEqual(s, copy);
        assertEquals(2, copy.getGrowthRecords().length);
        assertFieldsEqual(r1, copy.getGrowthRecords()[0]);
        assertFieldsEqual(r2, copy.getGrowthRecords()[1]);
    }

    /** Compares every instance field but the records, which are compared one by one. */
    private static void assertFieldsEqual(Object expected, Object actual) throws Exception {
        // getDeclaredFields covers only fields the class itself declares, not inherited ones.
        for (Field f : expected.getClass().getDeclaredFields()) {
            // Static fields such as CREATOR are skipped, and so are array fields; the records
            // array is checked element by element by the caller.
            if (Modifier.isStatic(f.getModifiers()) || f.getType().isArray()) continue;
            f.setAccessible(true);
            // The field name serves as the failure message, so a mismatch names the field that
            // broke.
            assertEquals(f.getName(), f.get(expected), f.get(actual));
        }
    }

    private static GrowthRecord record(Date time) {
        GrowthRecord record = new GrowthRecord();
        record.setTime(time);
        return record;
    }

    private static GrowthRecord photos(String... names) {
        GrowthRecord record = new GrowthRecord();
        record.setPhotoFilenames(names);
        return record;
    }
}
