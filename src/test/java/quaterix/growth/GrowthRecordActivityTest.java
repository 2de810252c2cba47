package quaterix.growth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.TimeZone;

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

    static final long DAY = 24 * 3600 * 1000L;
    final Context context = RuntimeEnvironment.getApplication();
    GrowthDatabase db;
    String dir;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(noonZone());
        TestSupport.resetDatabase();
        db = GrowthDatabase.init(context, "succulents.db", 1);
        dir = MainActivity.photoRootDir + sample().getId() + "/";
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * A zone without daylight saving where it is now noon, so that "today" and the day counts do
     * not depend on when the tests run.
     */
    static TimeZone noonZone() {
        return new java.util.SimpleTimeZone((int) (DAY / 2 - System.currentTimeMillis() % DAY), "Noon");
    }

    /** The sample succulent as MainActivity loads it: records from the database, colour from the palette. */
    Succulent sample() {
        Succulent succulent = (Succulent) db.loadSucculents().get(0);
        succulent.setColor(new ColorPalette(context.getResources()).findColor(succulent.getName()));
        return succulent;
    }

    /** Stores a record of the given age with its photo and sound files, as earlier visits would. */
    GrowthRecord store(long ageMillis, String photos, String sound) throws Exception {
        GrowthRecord record = new GrowthRecord();
        record.setTime(new Date(System.currentTimeMillis() - ageMillis));
        if (photos != null) {
            record.setPhotoFilenames(photos.split(";"));
            for (String photo : record.getPhotoFilenames())
                copy(new File(dir, "02.jpg"), new File(dir, photo));
        }
        if (sound != null) {
            record.setSoundFilename(sound);
            new File(dir, sound).createNewFile();
        }
        db.insertRecord(record, sample());
        return record;
    }

    static void copy(File from, File to) throws Exception {
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    GrowthRecordActivity launch() {
        Intent intent = new Intent(context, GrowthRecordActivity.class).putExtra("data", sample());
        GrowthRecordActivity activity = Robolectric.buildActivity(GrowthRecordActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecordViewHolder row(GrowthRecordActivity activity, int position) {
        return (RecordViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static boolean shows(ImageView view) {
        return view.getDrawable() != null && !(view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() == null);
    }

    GrowthRecord[] stored() {
        return db.loadRecords(sample());
    }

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
        assertEquals(sample().getName(), activity.getTitle().toString());
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
        RecordViewHolder first = row(activity, 0), second = row(activity, 1), last = row(activity, 2);
        assertEquals("Today", first.daysText.getText().toString());
        assertEquals("3 days ago", second.daysText.getText().toString());
        assertEquals("7 days ago", last.daysText.getText().toString());
        assertEquals(new java.text.SimpleDateFormat("MM-dd").format(new Date()), first.dateText.getText().toString());
        // indicators fill from the first slot: watered, then repotted, the rest empty
        assertTrue(shows(first.wateredIndicator) && shows(first.wormedIndicator));
        assertFalse(shows(first.repottedIndicator) || shows(first.fertilizedIndicator));
        assertEquals("Repotted", first.descriptionText.getText().toString());
        assertEquals(View.GONE, first.imageList.getVisibility());
        assertEquals(View.GONE, first.soundPlayView.getVisibility());
        assertEquals(3, second.imageList.getChildCount());
        assertEquals(View.VISIBLE, second.soundPlayView.getVisibility());
        assertEquals(1, last.imageList.getChildCount());
        assertTrue(shows((ImageView) last.imageList.getChildAt(0)));
        assertEquals("从一棵小苗开始。", last.descriptionText.getText().toString());
        // the buttons follow today's record
        assertFalse(activity.findViewById(R.id.watering_btn).isEnabled());
        assertTrue(activity.findViewById(R.id.worm_btn).isEnabled());
        assertTrue(activity.findViewById(R.id.fertilize_btn).isEnabled());
        assertFalse(activity.findViewById(R.id.repot_btn).isEnabled());
        assertTrue(activity.findViewById(R.id.photo_btn).isEnabled());
        assertTrue(activity.findViewById(R.id.picture_btn).isEnabled());
    }

    @Test
    public void careButtonsMarkTodaysRecordAndTurnOff() {
        GrowthRecordActivity activity = launch();
        int[] buttons = {R.id.watering_btn, R.id.worm_btn, R.id.fertilize_btn, R.id.repot_btn};
        for (int button : buttons) {
            assertTrue(activity.findViewById(button).isEnabled());
            click(activity, button);
            assertFalse(activity.findViewById(button).isEnabled());
        }
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("Today", row(activity, 0).daysText.getText().toString());
        GrowthRecord[] stored = stored();
        assertEquals(2, stored.length);
        GrowthRecord today = stored[1];
        assertTrue(today.isWatered() && today.isWormed() && today.isFertilized() && today.isRepotted());
        assertFalse(stored[0].isWatered());
    }

    @Test
    public void photoButtonsOpenTheirScreensAndTheReturnedPhotosAreAdded() throws Exception {
        GrowthRecordActivity activity = launch();
        int[][] steps = {{R.id.photo_btn, 1}, {R.id.picture_btn, 2}, {R.id.picture_btn, 2}};
        for (int i = 0; i < steps.length; i++) {
            click(activity, steps[i][0]);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(steps[i][1], started.requestCode);
            assertEquals(i == 0 ? Camera2Activity.class.getName() : ImageOpenActivity.class.getName(),
                    started.intent.getComponent().getClassName());
            assertTrue(started.intent.getBooleanExtra("crop", false));
            Uri output = started.intent.getParcelableExtra("output");
            assertEquals(new File(dir), new File(output.getPath()).getParentFile());
            // the screen saves the photo (its own name here: the output name has only seconds)
            File photo = new File(dir, "p" + i + ".jpg");
            copy(new File(dir, "02.jpg"), photo);
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            idle();
        }
        GrowthRecord[] stored = stored();
        assertEquals(2, stored.length);
        assertArrayEquals(new String[]{"p0.jpg", "p1.jpg", "p2.jpg"}, stored[1].getPhotoFilenames());
        assertEquals(3, row(activity, 0).imageList.getChildCount());
        assertFalse(activity.findViewById(R.id.photo_btn).isEnabled());
        assertFalse(activity.findViewById(R.id.picture_btn).isEnabled());
    }

    static ItemListDialog dialog() {
        return (ItemListDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the latest dialog's own field and confirms it. */
    static void confirm(String text) {
        ItemListDialog dialog = dialog();
        if (text != null)
            ((EditText) ((ViewGroup) dialog.findViewById(R.id.customPanel)).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void descriptionDialogStoresTheTextOnTodaysRecord() {
        GrowthRecordActivity activity = launch();
        click(activity, R.id.description_btn);
        confirm("  New leaves  ");
        assertFalse(dialog().isShowing());
        assertEquals("New leaves", stored()[1].getDescription());
        assertEquals("New leaves", row(activity, 0).descriptionText.getText().toString());
    }

    static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    static void popup(GrowthRecordActivity activity, int position, int action) {
        longPress(row(activity, position).dateText);
        assertTrue(activity.popupWindow.isShowing());
        activity.popupWindow.getContentView().findViewById(action).performClick();
        idle();
    }

    static List<ImageButton> deleteButtons(RecordViewHolder row) {
        List<ImageButton> buttons = new ArrayList<>();
        for (int i = 0; i < row.imageList.getChildCount(); i++)
            if (row.imageList.getChildAt(i) instanceof ImageButton)
                buttons.add((ImageButton) row.imageList.getChildAt(i));
        return buttons;
    }

    @Test
    public void selectDeletePhotoAndDeleteRecord() throws Exception {
        store(DAY, "x.jpg;y.jpg", "x.m4a");
        GrowthRecordActivity activity = launch();
        popup(activity, 0, R.id.action_edit);
        assertEquals(0, activity.selectedIndex);
        assertEquals(1, activity.recyclerView.getItemDecorationCount());
        List<ImageButton> buttons = deleteButtons(row(activity, 0));
        assertEquals(2, buttons.size());
        buttons.get(1).performClick();
        assertArrayEquals(new String[]{"x.jpg"}, stored()[1].getPhotoFilenames());
        assertFalse(new File(dir, "y.jpg").exists());
        assertEquals(2, row(activity, 0).imageList.getChildCount());
        // a touch on another row clears the selection
        View other = row(activity, 1).itemView;
        long now = SystemClock.uptimeMillis();
        activity.recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, other.getTop() + 10, 0));
        idle();
        assertEquals(-1, activity.selectedIndex);
        assertEquals(0, activity.recyclerView.getItemDecorationCount());
        assertTrue(deleteButtons(row(activity, 0)).isEmpty());

        popup(activity, 0, R.id.action_delete);
        confirm(null);
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(1, stored().length);
        assertFalse(new File(dir, "x.jpg").exists() || new File(dir, "x.m4a").exists());
        assertTrue(new File(dir, "02.jpg").exists());
    }

    static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        idle();
    }

    @Test
    public void tappingAPhotoShowsTheViewerUntilItsNavigationIconIsTapped() throws Exception {
        store(DAY, "x.jpg;y.jpg", null);
        GrowthRecordActivity activity = launch();
        row(activity, 0).imageList.getChildAt(1).performClick();
        idle();
        String tag = ImageViewerFragment.class.getName();
        ImageViewerFragment viewer = (ImageViewerFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals("2/2", viewer.toolbar.getSubtitle().toString());
        ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        clickNavigation(viewer.toolbar);
        assertNull(activity.getFragmentManager().findFragmentByTag(tag));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    static AudioRecorderFragment recorder(GrowthRecordActivity activity) {
        click(activity, R.id.tape_btn);
        return (AudioRecorderFragment) activity.getFragmentManager().findFragmentByTag(AudioRecorderFragment.class.getName());
    }

    /** Holds recorder_view_group for three seconds, sliding out before the release when asked. */
    static void hold(GrowthRecordActivity activity, boolean slideOut) throws Exception {
        View group = recorder(activity).getView().findViewById(R.id.recorder_view_group);
        touch(group, MotionEvent.ACTION_DOWN, 10, 10);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Thread.sleep(20);
        if (slideOut)
            touch(group, MotionEvent.ACTION_MOVE, -50, -50);
        touch(group, MotionEvent.ACTION_UP, slideOut ? -50 : 10, slideOut ? -50 : 10);
    }

    @Test
    public void holdingTheRecorderStoresAVoiceNoteEachTimeItIsShown() throws Exception {
        GrowthRecordActivity activity = launch();
        hold(activity, true);
        assertEquals(1, stored().length);
        hold(activity, false);
        assertNull(activity.getFragmentManager().findFragmentByTag(AudioRecorderFragment.class.getName()));
        GrowthRecord[] stored = stored();
        assertEquals(2, stored.length);
        assertTrue(stored[1].getSoundFilename().endsWith(".m4a"));
        assertEquals(View.VISIBLE, row(activity, 0).soundPlayView.getVisibility());
        // shown again in the same visit: sliding out and releasing cancels, which drops the note
        hold(activity, true);
        assertNull(stored()[1].getSoundFilename());
        hold(activity, false);
        assertNotNull(stored()[1].getSoundFilename());
        // a later cancel without recording is not reported as a recording: the note stays
        View root = recorder(activity).getView();
        root.performClick();
        idle();
        assertNotNull(stored()[1].getSoundFilename());
        assertNull(activity.getFragmentManager().findFragmentByTag(AudioRecorderFragment.class.getName()));
    }

    static void sound(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    static boolean playing(RecordViewHolder row) {
        return row.soundPlayView.getDrawable() instanceof AnimationDrawable
                && ((AnimationDrawable) row.soundPlayView.getDrawable()).isRunning();
    }

    @Test
    public void soundViewPlaysStopsAndSwitchesTheNote() throws Exception {
        store(2 * DAY, null, "a.m4a");
        store(DAY, null, "b.m4a");
        sound(dir + "a.m4a");
        sound(dir + "b.m4a");
        GrowthRecordActivity activity = launch();
        RecordViewHolder b = row(activity, 0), a = row(activity, 1);
        b.soundPlayView.performClick();
        assertTrue(playing(b) && activity.mediaPlayer.isPlaying());
        b.soundPlayView.performClick();
        assertFalse(playing(b));
        assertNull(activity.mediaPlayer);
        b.soundPlayView.performClick();
        a.soundPlayView.performClick();
        assertFalse(playing(b));
        assertTrue(playing(a) && activity.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(dir + "a.m4a"), shadowOf(activity.mediaPlayer).getDataSource());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(playing(a));
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void menuRenamesAndDeletesTheSucculent() throws Exception {
        GrowthRecordActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        idle();
        confirm("Graptopetalum");
        assertEquals("Graptopeta", activity.getTitle().toString());
        assertEquals("Graptopeta", sample().getName());
        int id = sample().getId();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        idle();
        confirm(null);
        assertTrue(activity.isFinishing());
        assertTrue(db.loadSucculents().isEmpty());
        Cursor tables = db.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"GrowthRecord_" + id});
        assertEquals(0, tables.getCount());
        tables.close();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("delete", false));
    }

    @Test
    public void finishReturnsTheChangesForMainActivity() {
        GrowthRecordActivity activity = launch();
        click(activity, R.id.watering_btn);
        clickNavigation((Toolbar) activity.findViewById(R.id.toolbar));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("update", false));
        GrowthRecord[] records = ((Succulent) result.getParcelableExtra("data")).getGrowthRecords();
        assertEquals(2, records.length);
        assertTrue(records[1].isWatered());
        assertFalse(records[0].isWatered());

        activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        confirm("Jade");
        clickNavigation((Toolbar) activity.findViewById(R.id.toolbar));
        result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("rename", false));
        assertEquals("Jade", ((Succulent) result.getParcelableExtra("data")).getName());
    }
}
