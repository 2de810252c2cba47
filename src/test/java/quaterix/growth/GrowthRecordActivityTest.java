/*
 * Robolectric tests drive GrowthRecordActivity through its care buttons, photo and description
 * inputs, row popup and selection, voice recorder, sound playback, menu and navigation icon, then
 * check both the views and the database. setUp pins the default time zone so that it is noon now,
 * then resets and reopens the database. Helpers store aged records with real photo files and
 * launch the screen with the sample succulent in extra "data". Every input is followed by running
 * the main looper, so posted work has happened before the assertions read the screen or call
 * stored().
 */
package quaterix.growth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import quaterix.growth.colors.ColorPalette;
import quaterix.growth.database.GrowthDatabase;
import quaterix.growth.entity.GrowthRecord;
import quaterix.growth.entity.Succulent;
import quaterix.growth.succulent.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The growth record screen, started as MainActivity.onItemClick starts it: extra "data" is the
 * seeded sample succulent (a week-old record with photo 02.jpg) loaded from the real database.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthRecordActivityTest {

    /**
     * Milliseconds in 24 hours. Because setUp makes it noon now, store(n * DAY) gives a record at
     * noon exactly n calendar days back.
     */
    static final long DAY = 24 * 3600 * 1000L;
    final Context context = RuntimeEnvironment.getApplication();
    GrowthDatabase db;
    /**
     * The sample's folder, ending in "/" so that dir + name forms the paths handed to
     * ShadowMediaPlayer.
     */
    String dir;
    private TimeZone zone;

    /**
     * The app reads the real clock: a zone without daylight saving where it is now noon keeps
     * "today" and the day counts independent of when the tests run.
     */
    @Before
    public void setUp() throws Exception {
        // TimeZone.setDefault is global to the JVM, so the previous zone is kept here and put back
        // in tearDown.
        zone = TimeZone.getDefault();
        // now % DAY is the time since UTC midnight, and the offset moves local time to 12:00. At
        // 03:00 UTC the offset is 12h - 3h = +9h, and at 20:00 UTC it is -8h. The value stays
        // within ±12h, which fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (DAY / 2 - System.currentTimeMillis() % DAY), "Noon"));
        // The tests count on the sample starting with exactly one record: stored() has length 1
        // before anything is added.
        TestSupport.resetDatabase();
        db = GrowthDatabase.init(context, "succulents.db", 1);
        // Photos and sounds live in the folder named by the sample's id, under the app's photo
        // root.
        dir = MainActivity.photoRootDir + sample().getId() + "/";
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The sample succulent as MainActivity loads it: records from the database, colour from the palette. */
    Succulent sample() {
        // Reloaded on every call, so each caller sees the current database state, including
        // renames and new records.
        Succulent succulent = (Succulent) db.loadSucculents().get(0);
        // Applies the colour the way the screen's caller does; the toolbar and button bar tests
        // compare against it.
        succulent.setColor(new ColorPalette(context.getResources()).findColor(succulent.getName()));
        return succulent;
    }

    /** Stores a record of the given age with its photo and sound files, as an earlier visit would. */
    void store(long age, String photos, String sound) throws Exception {
        GrowthRecord record = new GrowthRecord();
        // An age of 0 gives a record stamped now, so it counts as today's record.
        record.setTime(new Date(System.currentTimeMillis() - age));
        if (photos != null) {
            // "x.jpg;y.jpg" becomes two names. Each name gets a copy of the sample's photo, so the
            // rows have a real image to decode.
            record.setPhotoFilenames(photos.split(";"));
            for (String photo : record.getPhotoFilenames())
                photo(photo);
        }
        if (sound != null) {
            record.setSoundFilename(sound);
            // Sound files are left empty. Only their existence is checked, and playback gets its
            // duration from ShadowMediaPlayer instead.
            new File(dir, sound).createNewFile();
        }
        db.insertRecord(record, sample());
    }

    File photo(String name) throws Exception {
        File file = new File(dir, name);
        // REPLACE_EXISTING lets several records share one name (f.jpg eight times below) without a
        // FileAlreadyExistsException.
        Files.copy(new File(dir, "02.jpg").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /**
     * Comes back oldest first, the reverse of the rows. Index 0 is the sample and the last index
     * is the newest record.
     */
    GrowthRecord[] stored() {
        return db.loadRecords(sample());
    }

    GrowthRecordActivity launch() {
        Intent intent = new Intent(context, GrowthRecordActivity.class).putExtra("data", sample());
        // setup() runs create, start, resume and visible. idle() then runs the posted RecyclerView
        // layout, so row() finds holders.
        GrowthRecordActivity activity = Robolectric.buildActivity(GrowthRecordActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs only the tasks already due on the paused main looper; it does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecordViewHolder row(GrowthRecordActivity activity, int position) {
        // Position 0 is the newest record. The result is null for a row that is not laid out.
        return (RecordViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    static boolean enabled(Activity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The navigation icon is the toolbar's ImageButton child, so clicking every ImageButton child
     * presses it.
     */
    static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the view, and the down time equals the event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        // Moves looper time past the long-press timeout between down and up, so the long-click
        // fires.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    /** Long-presses a row's date and picks an action of the popup. */
    static void popup(GrowthRecordActivity activity, int position, int action) {
        // The long-press must land on dateText; that is where the popup is attached.
        longPress(row(activity, position).dateText);
        assertTrue(activity.popupWindow.isShowing());
        activity.popupWindow.getContentView().findViewById(action).performClick();
        idle();
    }

    static List<ImageButton> deleteButtons(RecordViewHolder row) {
        List<ImageButton> buttons = new ArrayList<>();
        // In edit mode a row's imageList mixes photo ImageViews with delete ImageButtons, and only
        // the buttons are collected.
        for (int i = 0; i < row.imageList.getChildCount(); i++)
            if (row.imageList.getChildAt(i) instanceof ImageButton)
                buttons.add((ImageButton) row.imageList.getChildAt(i));
        return buttons;
    }

    /** Types into the latest dialog's field, if given, and confirms it. */
    static void confirm(String text) {
        ItemListDialog dialog = (ItemListDialog) ShadowDialog.getLatestDialog();
        // Passing null only confirms, which is how the delete dialogs are answered.
        if (text != null)
            ((EditText) ((ViewGroup) dialog.findViewById(R.id.customPanel)).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A photo slot or indicator shows something (cleared ones hold a BitmapDrawable without bitmap). */
    static boolean shows(ImageView view) {
        return view.getDrawable() != null && !(view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() == null);
    }

    static boolean playing(RecordViewHolder row) {
        // A note counts as playing only while its view holds a running AnimationDrawable.
        return row.soundPlayView.getDrawable() instanceof AnimationDrawable
                && ((AnimationDrawable) row.soundPlayView.getDrawable()).isRunning();
    }

    /**
     * Today's record has no time set, and the other two are 3 and 7 days old, so the rows read
     * Today, 3 days ago, 7 days ago.
     */
    @Test
    public void openShowsTheRecordsNewestFirstInTheSucculentsColour() throws Exception {
        store(3 * DAY, "a.jpg;b.jpg;c.jpg", "a.m4a");
        GrowthRecord today = new GrowthRecord();
        today.setWatered(true);
        today.setRepotted(true);
        today.setDescription("Repotted");
        db.insertRecord(today, sample());
        GrowthRecordActivity activity = launch();

        int color = sample().getColor();
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.buttonbar).getBackground()).getColor());
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
        RecordViewHolder first = row(activity, 0), second = row(activity, 1), last = row(activity, 2);
        assertEquals("Today", first.daysText.getText().toString());
        assertEquals("3 days ago", second.daysText.getText().toString());
        assertEquals("7 days ago", last.daysText.getText().toString());
        // indicators fill from the first slot: watered, then repotted
        assertTrue(shows(first.wateredIndicator) && shows(first.wormedIndicator));
        assertFalse(shows(first.repottedIndicator) || shows(first.fertilizedIndicator));
        assertEquals("Repotted", first.descriptionText.getText().toString());
        // Today's record has no sound file, so its play control is gone rather than merely idle.
        assertEquals(View.GONE, first.soundPlayView.getVisibility());
        assertEquals(3, second.imageList.getChildCount());
        assertEquals(View.VISIBLE, second.soundPlayView.getVisibility());
        assertTrue(shows((ImageView) last.imageList.getChildAt(0)));
        assertEquals("从一棵小苗开始。", last.descriptionText.getText().toString());
        // the photo files read for the rows are closed again
        int open = 0;
        // On Linux each /proc/self/fd entry links to an open file. Stripping the folder prefix and
        // matching a.jpg, b.jpg or c.jpg counts descriptors still held on the row photos.
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalPath().replace(new File(dir).getCanonicalPath() + "/", "").matches("[abc]\\.jpg"))
                open++;
        assertEquals(0, open);
        // the buttons follow today's record
        assertFalse(enabled(activity, R.id.watering_btn) || enabled(activity, R.id.repot_btn));
        assertTrue(enabled(activity, R.id.worm_btn) && enabled(activity, R.id.fertilize_btn));
        assertTrue(enabled(activity, R.id.photo_btn) && enabled(activity, R.id.picture_btn));
    }

    /**
     * Each care button, once pressed, adds its flag to the single record for today and switches
     * itself off.
     */
    @Test
    public void careButtonsMarkTodaysRecordAndTurnOff() {
        GrowthRecordActivity activity = launch();
        for (int button : new int[]{R.id.watering_btn, R.id.worm_btn, R.id.fertilize_btn, R.id.repot_btn}) {
            click(activity, button);
            assertFalse(enabled(activity, button));
        }
        assertEquals("Today", row(activity, 0).daysText.getText().toString());
        GrowthRecord[] stored = stored();
        assertEquals(2, stored.length);
        // stored[1] is the record made by the first click, with all four flags; stored[0] is the
        // untouched sample.
        assertTrue(stored[1].isWatered() && stored[1].isWormed() && stored[1].isFertilized() && stored[1].isRepotted());
        assertFalse(stored[0].isWatered());
    }

    @Test
    public void photoButtonsOpenTheirScreensAndTheReturnedPhotosAreAdded() throws Exception {
        GrowthRecordActivity activity = launch();
        // The camera is used once and the gallery twice, so three photos arrive. After the third,
        // both buttons are checked to be off.
        int[] buttons = {R.id.photo_btn, R.id.picture_btn, R.id.picture_btn};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // Request code 1 goes to Camera2Activity and 2 to ImageOpenActivity, as the next line
            // checks.
            assertEquals(i == 0 ? 1 : 2, started.requestCode);
            assertEquals((i == 0 ? Camera2Activity.class : ImageOpenActivity.class).getName(), started.intent.getComponent().getClassName());
            assertTrue(started.intent.getBooleanExtra("crop", false));
            Uri output = started.intent.getParcelableExtra("output");
            // The output file is requested inside the sample's folder.
            assertEquals(new File(dir), new File(output.getPath()).getParentFile());
            // the screen returns the saved photo (named here: output names only have seconds)
            Intent result = new Intent().setData(Uri.fromFile(photo("p" + i + ".jpg")));
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
            idle();
        }
        GrowthRecord[] stored = stored();
        assertEquals(2, stored.length);
        // All three results land on one new record for today, in the order they came back.
        assertArrayEquals(new String[]{"p0.jpg", "p1.jpg", "p2.jpg"}, stored[1].getPhotoFilenames());
        assertEquals(3, row(activity, 0).imageList.getChildCount());
        assertFalse(enabled(activity, R.id.photo_btn) || enabled(activity, R.id.picture_btn));
    }

    @Test
    public void descriptionDialogStoresTheTextOnTodaysRecord() {
        GrowthRecordActivity activity = launch();
        click(activity, R.id.description_btn);
        // The surrounding spaces are trimmed, so "  New leaves  " is stored as "New leaves".
        confirm("  New leaves  ");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("New leaves", stored()[1].getDescription());
        assertEquals("New leaves", row(activity, 0).descriptionText.getText().toString());
    }

    @Test
    public void selectDeletePhotoAndDeleteRecord() throws Exception {
        // Eight records aged 9 down to 2 days, plus the sample at 7 days. The one-day-old record
        // stored next is therefore row 0 and stored()[9].
        for (int i = 9; i > 1; i--)
            store(i * DAY, "f.jpg", null);
        store(DAY, "x.jpg;y.jpg", "x.m4a");
        GrowthRecordActivity activity = launch();
        popup(activity, 0, R.id.action_edit);
        // Edit selects the row and adds one item decoration marking it.
        assertEquals(0, activity.selectedIndex);
        assertEquals(1, activity.recyclerView.getItemDecorationCount());
        assertEquals(2, deleteButtons(row(activity, 0)).size());
        // The second delete button belongs to y.jpg. Pressing it removes the name from the record
        // and the file from disk at once, with no dialog.
        deleteButtons(row(activity, 0)).get(1).performClick();
        assertArrayEquals(new String[]{"x.jpg"}, stored()[9].getPhotoFilenames());
        assertFalse(new File(dir, "y.jpg").exists());
        assertEquals(2, row(activity, 0).imageList.getChildCount());
        // a touch on another row clears the selection
        touch(activity.recyclerView, MotionEvent.ACTION_DOWN, 10, row(activity, 1).itemView.getTop() + 10);
        assertEquals(-1, activity.selectedIndex);
        assertEquals(0, activity.recyclerView.getItemDecorationCount());
        assertTrue(deleteButtons(row(activity, 0)).isEmpty());
        // and so does a scroll
        popup(activity, 1, R.id.action_edit);
        assertEquals(1, activity.selectedIndex);
        // A scroll of 30 px is enough to clear the selection.
        activity.recyclerView.scrollBy(0, 30);
        idle();
        assertEquals(-1, activity.selectedIndex);

        activity.recyclerView.scrollToPosition(0);
        idle();
        popup(activity, 0, R.id.action_delete);
        confirm(null);
        // Deleting the one-day-old record leaves 9 rows and 9 stored records, and its photo and
        // sound files are removed too.
        assertEquals(9, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(9, stored().length);
        assertFalse(new File(dir, "x.jpg").exists() || new File(dir, "x.m4a").exists());
    }

    @Test
    public void tappingAPhotoShowsTheViewerUntilItsNavigationIconIsTapped() throws Exception {
        store(DAY, "x.jpg;y.jpg", null);
        Intent intent = new Intent(context, GrowthRecordActivity.class).putExtra("data", sample());
        ActivityController<GrowthRecordActivity> controller = Robolectric.buildActivity(GrowthRecordActivity.class, intent).setup();
        GrowthRecordActivity activity = controller.get();
        idle();
        // Child 1 is the second of two photos, so the viewer's subtitle reads "2/2".
        row(activity, 0).imageList.getChildAt(1).performClick();
        idle();
        String tag = ImageViewerFragment.class.getName();
        ImageViewerFragment viewer = (ImageViewerFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals("2/2", viewer.toolbar.getSubtitle().toString());
        // a rotation recreates the screen with the viewer on it
        activity = controller.recreate().get();
        idle();
        viewer = (ImageViewerFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertEquals("2/2", viewer.toolbar.getSubtitle().toString());
        ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        clickNavigation(viewer.toolbar);
        // The navigation icon pops the viewer off the back stack.
        assertNull(activity.getFragmentManager().findFragmentByTag(tag));
    }

    /** Shows the recorder and holds recorder_view_group, sliding out before the release if asked. */
    static void record(GrowthRecordActivity activity, boolean slideOut) throws Exception {
        // tape_btn adds the AudioRecorderFragment, whose recorder_view_group is the control being
        // held.
        click(activity, R.id.tape_btn);
        View group = activity.findViewById(R.id.recorder_view_group);
        touch(group, MotionEvent.ACTION_DOWN, 10, 10);
        // Three seconds of looper time pass while the control is held down.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Thread.sleep(20); // the recorder times notes with the real clock
        // (-50, -50) lies outside the group, which counts as sliding out: the release cancels.
        // (10, 10) stays inside, and the release keeps the note.
        float at = slideOut ? -50 : 10;
        touch(group, MotionEvent.ACTION_MOVE, at, at);
        touch(group, MotionEvent.ACTION_UP, at, at);
        // The fragment is gone after the release whether the recording was kept or cancelled.
        assertNull(activity.getFragmentManager().findFragmentByTag(AudioRecorderFragment.class.getName()));
    }

    @Test
    public void holdingTheRecorderStoresAVoiceNoteEachTimeItIsShown() throws Exception {
        GrowthRecordActivity activity = launch();
        // A cancelled first recording creates no record; only the sample remains.
        record(activity, true);
        assertEquals(1, stored().length);
        // A kept recording creates today's record and stores an .m4a name on it.
        record(activity, false);
        assertTrue(stored()[1].getSoundFilename().endsWith(".m4a"));
        assertEquals(View.VISIBLE, row(activity, 0).soundPlayView.getVisibility());
        // shown again: sliding out and releasing cancels the new recording and keeps the note
        String note = stored()[1].getSoundFilename();
        Thread.sleep(1000); // output names have seconds
        record(activity, true);
        assertEquals(note, stored()[1].getSoundFilename());
        // A second kept recording still leaves a sound name on today's record.
        record(activity, false);
        assertNotNull(stored()[1].getSoundFilename());
        // a later cancel without recording (a tap beside the control) keeps the note
        click(activity, R.id.tape_btn);
        ((View) activity.findViewById(R.id.recorder_view_group).getParent()).performClick();
        idle();
        assertNotNull(stored()[1].getSoundFilename());
    }

    @Test
    public void leavingTheScreenBeforeRecordingLetsTheMicrophoneGoUntilItComesBack() throws Exception {
        Intent intent = new Intent(context, GrowthRecordActivity.class).putExtra("data", sample());
        ActivityController<GrowthRecordActivity> controller = Robolectric.buildActivity(GrowthRecordActivity.class, intent).setup();
        click(controller.get(), R.id.tape_btn);
        Object fragment = controller.get().getFragmentManager().findFragmentByTag(AudioRecorderFragment.class.getName());
        // Reads the fragment's private recorder field, which is reached only through reflection.
        Field recorder = AudioRecorderFragment.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        MediaRecorder held = (MediaRecorder) recorder.get(fragment);
        // Pausing and stopping before any recording releases the held recorder.
        controller.pause().stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(held).getState());
        controller.start();
        // After start the field holds a recorder that is configured again, so recording could
        // begin.
        assertEquals(ShadowMediaRecorder.STATE_DATA_SOURCE_CONFIGURED, shadowOf((MediaRecorder) recorder.get(fragment)).getState());
    }

    @Test
    public void soundViewPlaysStopsAndSwitchesTheNote() throws Exception {
        store(2 * DAY, null, "a.m4a");
        store(DAY, null, "b.m4a");
        for (String sound : new String[]{"a.m4a", "b.m4a"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + sound), new ShadowMediaPlayer.MediaInfo(5000, 0));
        GrowthRecordActivity activity = launch();
        // b is one day old and sits on row 0; a is two days old and sits on row 1.
        RecordViewHolder b = row(activity, 0), a = row(activity, 1);
        b.soundPlayView.performClick();
        assertTrue(playing(b) && activity.mediaPlayer.isPlaying());
        // A second tap on the playing note stops it and drops the player.
        b.soundPlayView.performClick();
        assertFalse(playing(b));
        assertNull(activity.mediaPlayer);
        b.soundPlayView.performClick();
        // Tapping a while b plays stops b and points one new player at a's file.
        a.soundPlayView.performClick();
        assertFalse(playing(b));
        assertTrue(playing(a) && activity.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(dir + "a.m4a"), shadowOf(activity.mediaPlayer).getDataSource());
        // Six seconds passes the 5000 ms duration, so completion stops the animation and drops the
        // player.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(playing(a));
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void menuRenamesAndDeletesTheSucculent() throws Exception {
        GrowthRecordActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        confirm("Graptopetalum");
        // "Graptopetalum" has 13 characters and is kept as its first 10, "Graptopeta", both in the
        // title and in the database.
        assertEquals("Graptopeta", activity.getTitle().toString());
        assertEquals("Graptopeta", sample().getName());
        int id = sample().getId();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        confirm(null);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("delete", false));
        assertTrue(db.loadSucculents().isEmpty());
        assertFalse(new File(dir).exists());
        // Deleting the succulent drops its per-succulent record table, named GrowthRecord_ plus
        // the id.
        Cursor tables = db.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"GrowthRecord_" + id});
        assertEquals(0, tables.getCount());
        tables.close();
    }

    @Test
    public void navigationIconReturnsTheChangedRecordsOldestFirst() {
        GrowthRecordActivity activity = launch();
        click(activity, R.id.watering_btn);
        clickNavigation((Toolbar) activity.findViewById(R.id.toolbar));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("update", false));
        // The result carries the records oldest first, so records[1] is today's watered record.
        GrowthRecord[] records = ((Succulent) result.getParcelableExtra("data")).getGrowthRecords();
        assertEquals(2, records.length);
        assertTrue(records[1].isWatered() && !records[0].isWatered());
    }

    // ---- rules under the jobs

    @Test
    public void rowsShowTheYearOnlyForOtherYearsAndCountCalendarDays() throws Exception {
        Calendar lastYear = Calendar.getInstance();
        // January 1 of last year at 10:00 local time; seconds carry over from now.
        lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.JANUARY, 1, 10, 0);
        Calendar lateYesterday = Calendar.getInstance();
        lateYesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday at 23:00 is 13 hours ago. The row must still read "1 days ago", because days
        // count calendar dates rather than elapsed hours.
        lateYesterday.set(Calendar.HOUR_OF_DAY, 23);
        store(System.currentTimeMillis() - lastYear.getTimeInMillis(), null, null);
        store(System.currentTimeMillis() - lateYesterday.getTimeInMillis(), null, null);
        GrowthRecordActivity activity = launch();
        // Watering creates today's record so that its date text can be checked too.
        click(activity, R.id.watering_btn);
        assertEquals("Today", row(activity, 0).daysText.getText().toString());
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), row(activity, 0).dateText.getText().toString());
        assertEquals("1 days ago", row(activity, 1).daysText.getText().toString());
        boolean sameYear = lateYesterday.get(Calendar.YEAR) == lastYear.get(Calendar.YEAR) + 1; // not on 1 January
        String pattern = sameYear ? "MM-dd" : "yyyy-MM-dd";
        assertEquals(new SimpleDateFormat(pattern).format(lateYesterday.getTime()), row(activity, 1).dateText.getText().toString());
        // The noon zone has no daylight saving, so its raw offset gives today's local date.
        LocalDate today = LocalDate.now(ZoneOffset.ofTotalSeconds(TimeZone.getDefault().getRawOffset() / 1000));
        // The expected count is the number of calendar days from that January 1 to today.
        long days = ChronoUnit.DAYS.between(LocalDate.of(lastYear.get(Calendar.YEAR), 1, 1), today);
        assertEquals(days + " days ago", row(activity, 2).daysText.getText().toString());
        assertEquals(lastYear.get(Calendar.YEAR) + "-01-01", row(activity, 2).dateText.getText().toString());
    }

    @Test
    public void aSpringForwardTakesNoDayFromTheCount() throws Exception {
        // clocks went forward an hour two days ago, and it is noon now
        Calendar change = Calendar.getInstance(), end = Calendar.getInstance();
        change.add(Calendar.DAY_OF_YEAR, -2);
        end.add(Calendar.DAY_OF_YEAR, 100);
        // Standard time is one hour behind the noon zone. Daylight time runs from 02:00 two days
        // ago until 02:00 a hundred days from now and adds the hour back, so it is still noon now.
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() - 3600000, "Spring",
                change.get(Calendar.MONTH), change.get(Calendar.DAY_OF_MONTH), 0, 7200000,
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 7200000));
        // Three days ago was still standard time, so the record shows 11:00 that day. The counted
        // gap is still three calendar days.
        store(3 * DAY, null, null);
        assertEquals("3 days ago", row(launch(), 0).daysText.getText().toString());
    }

    @Test
    public void onlyTheOldestRecordAndItsFirstPhotoCannotBeDeleted() throws Exception {
        // Rows are the one-day record (row 0) and the sample (row 1), which is the oldest.
        store(DAY, "x.jpg;y.jpg", null);
        GrowthRecordActivity activity = launch();
        // The popup's delete entry exists from launch; this one view is checked under each
        // selection.
        View delete = activity.popupWindow.getContentView().findViewById(R.id.action_delete);
        popup(activity, 1, R.id.action_edit);
        assertFalse(delete.isEnabled());
        // On the oldest record only the first photo's delete button is hidden.
        assertEquals(View.GONE, deleteButtons(row(activity, 1)).get(0).getVisibility());
        popup(activity, 0, R.id.action_edit);
        assertTrue(delete.isEnabled());
        for (ImageButton button : deleteButtons(row(activity, 0)))
            assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void deletingARecordAboveTheSelectedOneDeselectsTheSelectedRow() throws Exception {
        // Three rows: one day old, two days old, then the sample on row 2.
        store(2 * DAY, null, null);
        store(DAY, null, null);
        GrowthRecordActivity activity = launch();
        popup(activity, 2, R.id.action_edit);
        popup(activity, 1, R.id.action_delete);
        confirm(null);
        // the layout after the removal clears the selection, from the row that had it
        assertEquals(-1, activity.selectedIndex);
        // After the removal, row 1 is the sample that had been selected, and it no longer shows
        // delete buttons.
        assertTrue(deleteButtons(row(activity, 1)).isEmpty());
    }

    @Test
    public void aSelectedRecordTakesPhotosAndDescriptionButNoCare() throws Exception {
        store(DAY, "x.jpg;y.jpg", null);
        GrowthRecordActivity activity = launch();
        popup(activity, 0, R.id.action_edit);
        // While a record is selected, the camera and care buttons are off; only the gallery and
        // description act on it.
        for (int button : new int[]{R.id.photo_btn, R.id.watering_btn, R.id.worm_btn, R.id.fertilize_btn, R.id.repot_btn})
            assertFalse(enabled(activity, button));
        click(activity, R.id.picture_btn);
        Intent result = new Intent().setData(Uri.fromFile(photo("z.jpg")));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        idle();
        // After z.jpg the selected record holds three photos, and the gallery button turns off.
        assertFalse(enabled(activity, R.id.picture_btn));
        click(activity, R.id.description_btn);
        confirm("Three");
        GrowthRecord[] stored = stored();
        // Still two records: the photo and description went to the selected record, not to a new
        // one for today.
        assertEquals(2, stored.length);
        assertArrayEquals(new String[]{"x.jpg", "y.jpg", "z.jpg"}, stored[1].getPhotoFilenames());
        assertEquals("Three", stored[1].getDescription());
        // with nothing selected, a blank description makes no record for today
        activity.selectRecord(null);
        click(activity, R.id.description_btn);
        // The blank text trims to nothing, so no record is made for today.
        confirm("   ");
        assertEquals(2, stored().length);
    }

    @Test
    public void finishPutsTheDataInTheResultOnlyWhenSomethingChanged() throws Exception {
        GrowthRecordActivity activity = launch();
        // With nothing changed, the result is RESULT_OK but carries no "data".
        clickNavigation((Toolbar) activity.findViewById(R.id.toolbar));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getParcelableExtra("data"));

        activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        confirm("Jade");
        clickNavigation((Toolbar) activity.findViewById(R.id.toolbar));
        Intent result = shadowOf(activity).getResultIntent();
        // A rename alone sets "rename" but not "update".
        assertTrue(result.getBooleanExtra("rename", false) && !result.getBooleanExtra("update", false));
        assertEquals("Jade", ((Succulent) result.getParcelableExtra("data")).getName());

        // A record of age 0 is today's record, with one photo.
        store(0, "x.jpg", null);
        activity = launch();
        popup(activity, 0, R.id.action_edit);
        // This is not the oldest record, so even its first photo can be deleted.
        deleteButtons(row(activity, 0)).get(0).performClick();
        popup(activity, 0, R.id.action_delete);
        confirm(null);
        // deleting today's record gives the care buttons back
        assertTrue(enabled(activity, R.id.watering_btn));
        clickNavigation((Toolbar) activity.findViewById(R.id.toolbar));
        result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("update", false));
        // Only the sample remains after today's record is deleted, so the returned succulent
        // carries one record.
        assertEquals(1, ((Succulent) result.getParcelableExtra("data")).getGrowthRecords().length);
    }
}
