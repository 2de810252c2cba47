/*
 * Drives the main screen under Robolectric, one test per user job, from entry through the splash
 * to creating, caring for, editing and deleting succulents, plus the rules the batch buttons and
 * photo import rest on. setUp drops the database singleton and the photo folder, so each launch
 * reseeds the sample succulent with id 1, and it marks the guide page as seen. Outside screens are
 * faked: helpers write a small JPEG where the camera or picker was told to, then hand a result
 * back through the shadow activity. The main looper is then idled so queued work lands before
 * views and database are checked.
 */
package quaterix.growth;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;

import quaterix.growth.database.GrowthDatabase;
import quaterix.growth.entity.GrowthRecord;
import quaterix.growth.entity.Succulent;
import quaterix.growth.provider.Image;
import quaterix.growth.provider.Thumbnail;
import quaterix.growth.succulent.R;
import quaterix.growth.widget.ViewDrawer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs, each from where the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The four batch buttons, in the order batchEnabled reports them, so index 0 is watering, as
     * in "[false, true, true, true]".
     */
    static final int[] BATCH = {R.id.watering_all_btn, R.id.worm_all_btn, R.id.fertilize_all_btn, R.id.repot_all_btn};

    @Before
    public void setUp() throws Exception {
        // Without this, the singleton kept from an earlier test would point at that test's
        // database, and launch would not see a fresh seed.
        TestSupport.resetDatabase();
        // Removes photos written by earlier tests, including the seeded 02.jpg, which the next
        // first open copies again.
        delete(new File(MainActivity.photoRootDir));
        // The guide page is job 11's; the other tests start after it was shown once.
        prefs().edit().putInt("guidePageVersion", 1).commit();
    }

    @Test
    public void splashEntersMainAndSkipDoesTheSame() {
        // a fresh check time keeps the update check off the network
        prefs().edit().putLong("checkTime", System.currentTimeMillis()).commit();
        // setup() runs create, start and resume; by then the splash has started MainActivity and
        // is finishing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // getNextStartedActivity takes each started intent off the queue, so the check below sees
        // the one from this click, not the first.
        splash.findViewById(R.id.enter_app).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridShowsTheSeededSucculent() {
        MainActivity a = launch();
        // Only the seeded sample is stored, so the grid has a single card.
        assertEquals(1, a.recyclerView.getAdapter().getItemCount());
        SucculentViewHolder card = card(a, 0);
        assertEquals("吉娃娃", card.titleText.getText().toString());
        assertEquals(color(R.color.succulent_green), ((CardView) card.itemView).getCardBackgroundColor().getDefaultColor());
        // The tag holds the path of the photo shown: the root, the succulent id 1, then the seeded
        // file.
        assertEquals(MainActivity.photoRootDir + "1/02.jpg", card.photoView.getTag());
        assertNotNull(card.photoView.getDrawable());
        // the sample record is a week old: nothing done today
        assertTrue(card.photoButton.isEnabled());
        assertTrue(card.wateringButton.isEnabled());
    }

    @Test
    public void waterOneFromItsCard() {
        MainActivity a = launch();
        SucculentViewHolder card = card(a, 0);
        // Clicking stores a new record for today with the watering flag and turns the button off.
        card.wateringButton.performClick();
        assertFalse(card.wateringButton.isEnabled());
        GrowthRecord[] stored = GrowthDatabase.getInstance().loadRecords(card.getSucculent());
        // loadRecords returns records in insertion order, so index 0 is the week-old sample and
        // index 1 is today's.
        assertEquals(2, stored.length);
        assertTrue(stored[1].isWatered());
        assertTrue(card.getSucculent().getTodayGrowthRecord().isWatered());
    }

    @Test
    public void batchButtonsSetTheirFlagOnEverySucculent() {
        // Same file name and version that MainActivity opens, so what is inserted here is what
        // launch loads.
        GrowthDatabase db = GrowthDatabase.init(RuntimeEnvironment.getApplication(), "succulents.db", 1);
        Succulent other = new Succulent();
        other.setName("other");
        db.insertSucculent(other);
        // This record is made now, so it already counts as today's for "other"; the batch sets
        // flags on it instead of adding another.
        db.insertRecord(new GrowthRecord(), other);
        MainActivity a = launch();
        // Each button opens a bottom sheet; button -1 confirms, and afterwards the button stays
        // off because every succulent now has that flag.
        for (int id : BATCH) {
            View button = a.findViewById(id);
            assertTrue(button.isEnabled());
            button.performClick();
            ItemListDialog sheet = (ItemListDialog) ShadowDialog.getLatestDialog();
            assertEquals(Gravity.BOTTOM, sheet.getWindow().getAttributes().gravity);
            sheet.getButton(-1).performClick();
            assertFalse(button.isEnabled());
        }
        // Lets the work queued by the four confirmations run before the database is read.
        idle(0);
        for (int i = 0; i < 2; i++) {
            // Index 0 is "other", the newest; index 1 is the seeded sample, which gained a record.
            Succulent s = (Succulent) a.succulents.get(i);
            GrowthRecord[] stored = GrowthDatabase.getInstance().loadRecords(s);
            // newest first: the other kept its own record, the seeded one got one for today
            assertEquals(i + 1, stored.length);
            GrowthRecord today = stored[stored.length - 1];
            assertTrue(today.isWatered() && today.isWormed() && today.isFertilized() && today.isRepotted());
            assertFalse(card(a, i).wateringButton.isEnabled());
        }
        // A fresh activity reads from the database, so buttons still off here show the flags were
        // stored, not just kept in memory.
        MainActivity again = launch();
        for (int id : BATCH) {
            assertFalse(again.findViewById(id).isEnabled());
        }
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void viewActionCyclesTheColumnsAndKeepsTheChoice() {
        MainActivity a = launch();
        GridLayoutManager grid = (GridLayoutManager) a.recyclerView.getLayoutManager();
        // 480 dp: at least ceil(480 / 200) = 3, at most 480 / 108 = 4
        assertEquals(3, grid.getSpanCount());
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // Each press steps the span count one up within the range the width allows and wraps from
        // the top back to the bottom: 3, 4, 3, then 4.
        toolbar.getMenu().performIdentifierAction(R.id.action_view, 0);
        assertEquals(4, grid.getSpanCount());
        toolbar.getMenu().performIdentifierAction(R.id.action_view, 0);
        assertEquals(3, grid.getSpanCount());
        toolbar.getMenu().performIdentifierAction(R.id.action_view, 0);
        // A new launch starts at the last choice, 4, not at the width-based 3.
        assertEquals(4, ((GridLayoutManager) launch().recyclerView.getLayoutManager()).getSpanCount());
    }

    @Test
    public void drawerToggleOpensAndClosesAndCreateResultsCloseIt() {
        MainActivity a = launch();
        ViewDrawer drawer = a.createViewDrawer;
        View toggle = a.findViewById(R.id.create_btn);
        // Closed, the background is a square as wide as the drawer is high; open, it spans the
        // drawer's width.
        Rect closed = new Rect(0, 0, drawer.getHeight(), drawer.getHeight());
        Rect open = new Rect(0, 0, drawer.getWidth(), drawer.getHeight());
        assertEquals(closed, drawer.getBackground().getBounds());
        toggle.performClick();
        // 400 ms lets the open or close animation finish before bounds and alpha are read.
        idle(400);
        assertEquals(open, drawer.getBackground().getBounds());
        // The create buttons fade with the drawer: fully shown when open, hidden when closed.
        assertEquals(1f, a.findViewById(R.id.create_from_pictures_btn).getAlpha(), 0f);
        toggle.performClick();
        idle(400);
        assertEquals(closed, drawer.getBackground().getBounds());
        assertEquals(0f, a.findViewById(R.id.create_from_pictures_btn).getAlpha(), 0f);
        // each create flow closes it when it returns, whatever the result
        for (int id : new int[]{R.id.create_from_photo_btn, R.id.create_from_pictures_btn}) {
            toggle.performClick();
            idle(400);
            a.findViewById(id).performClick();
            IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
            // A cancelled result with no data is enough to close it.
            shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            // Waits longer than a plain toggle, covering the close that follows the returned
            // result.
            idle(700);
            assertEquals(closed, drawer.getBackground().getBounds());
        }
    }

    @Test
    public void newSucculentFromCameraAndCancelFromPicker() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.create_from_photo_btn).performClick();
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // The camera screen is opened for a result, with an output file to write to.
        assertEquals(Camera2Activity.class.getName(), camera.intent.getComponent().getClassName());
        // Once the photo comes back, the name dialog opens.
        File photo = handPhoto(a, camera);
        ItemListDialog dialog = (ItemListDialog) ShadowDialog.getLatestDialog();
        EditText name = nameField(dialog);
        // A name of spaces only counts as empty, so all four origin buttons stay off.
        name.setText("  ");
        for (int i = 0; i < 4; i++) {
            assertFalse(dialog.getButton(i).isEnabled());
        }
        name.setText("白牡丹");
        for (int i = 0; i < 4; i++) {
            assertTrue(dialog.getButton(i).isEnabled());
        }
        // Button 0 picks the origin that the first record's description names below.
        dialog.getButton(0).performClick();
        idle(0);

        // loadSucculents lists newest first, so the new succulent is at index 0, ahead of the
        // sample.
        Succulent created = (Succulent) GrowthDatabase.getInstance().loadSucculents().get(0);
        assertEquals("白牡丹", created.getName());
        assertEquals(2, a.succulents.size());
        assertEquals(created.getId(), ((Succulent) a.succulents.get(0)).getId());
        GrowthRecord first = created.getGrowthRecords()[0];
        assertArrayEquals(new String[]{photo.getName()}, first.getPhotoFilenames());
        assertEquals("Started from: Plantlet", first.getDescription());
        // The photo is moved from where the camera wrote it into the new succulent's folder, named
        // by its id.
        assertFalse(photo.exists());
        assertTrue(new File(MainActivity.photoRootDir + created.getId() + "/" + photo.getName()).exists());
        SucculentViewHolder card = card(a, 0);
        assertEquals("白牡丹", card.titleText.getText().toString());
        // The card colour follows the name; this one maps to white.
        assertEquals(color(R.color.succulent_white), ((CardView) card.itemView).getCardBackgroundColor().getDefaultColor());
        assertNotNull(card.photoView.getDrawable());

        // the picker's photo: cancelling the name dialog deletes it
        a.findViewById(R.id.create_from_picture_btn).performClick();
        // The single-picture button opens the image picker, also with an output file that
        // handPhoto writes.
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageOpenActivity.class.getName(), picker.intent.getComponent().getClassName());
        File picked = handPhoto(a, picker);
        ((ItemListDialog) ShadowDialog.getLatestDialog()).getButton(-2).performClick();
        // Cancelling the name dialog with button -2 deletes the handed photo and stores nothing.
        assertFalse(picked.exists());
        assertEquals(2, GrowthDatabase.getInstance().loadSucculents().size());
    }

    @Test
    public void todaysPhotoGoesToTodaysRecord() throws Exception {
        MainActivity a = launch();
        SucculentViewHolder card = card(a, 0);
        // Watering first creates today's record, so the photo must join it rather than add a
        // third.
        card.wateringButton.performClick();
        card.photoButton.performClick();
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        File photo = handPhoto(a, camera);
        // The camera is told to write straight into succulent 1's folder.
        assertEquals(new File(MainActivity.photoRootDir + "1"), photo.getParentFile());
        // Runs the queued save before records are read.
        idle(0);
        GrowthRecord[] stored = GrowthDatabase.getInstance().loadRecords(card.getSucculent());
        assertEquals(2, stored.length);
        assertTrue(stored[1].isWatered());
        // The photo is stored by file name only, on today's record beside the watering flag.
        assertArrayEquals(new String[]{photo.getName()}, stored[1].getPhotoFilenames());
        card = card(a, 0);
        // The card now shows the newest photo, and its photo button is off since today already has
        // one.
        assertEquals(photo.getPath(), card.photoView.getTag());
        assertNotNull(card.photoView.getDrawable());
        assertFalse(card.photoButton.isEnabled());
    }

    @Test
    public void newSucculentFromSeveralPictures() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.create_from_pictures_btn).performClick();
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // Several pictures open the picker in multiple selection mode.
        assertEquals("multiple", picker.intent.getStringExtra("selectionModel"));
        Parcelable[] images = new Parcelable[5];
        for (int i = 0; i < 4; i++) {
            // Four names that carry 3 May 2019, with no image date.
            images[i] = image("IMG_20190503_10000" + i + ".jpg", null);
        }
        // No date in this name, so its image date is used; GregorianCalendar months start at 0,
        // which makes 5 June.
        images[4] = image("DSC_1.jpg", new GregorianCalendar(2019, 5, 1, 12, 0).getTime());
        ItemListDialog dialog = importImages(a, picker, images);
        View confirm = dialog.getButton(-1);
        // Confirm starts off, since the name is still empty.
        assertFalse(confirm.isEnabled());
        EditText name = nameField(dialog);
        name.setText(" ");
        assertFalse(confirm.isEnabled());
        name.setText("Lola");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        idle(0);

        Succulent created = (Succulent) GrowthDatabase.getInstance().loadSucculents().get(0);
        assertEquals("Lola", created.getName());
        assertEquals(created.getId(), ((Succulent) a.succulents.get(0)).getId());
        GrowthRecord[] records = created.getGrowthRecords();
        assertEquals(2, records.length);
        // Photos are grouped by day, one record per day in date order, and renamed from the day
        // and a running number.
        assertArrayEquals(new String[]{"20190503_000000", "20190503_000001", "20190503_000002"}, records[0].getPhotoFilenames());
        assertArrayEquals(new String[]{"20190601_000000"}, records[1].getPhotoFilenames());
        for (GrowthRecord record : records) {
            for (String file : record.getPhotoFilenames()) {
                // Each renamed file was copied, with its content, into the new succulent's folder.
                assertTrue(new File(MainActivity.photoRootDir + created.getId() + "/" + file).length() > 0);
            }
        }
        SucculentViewHolder card = card(a, 0);
        assertEquals("Lola", card.titleText.getText().toString());
        assertEquals(color(R.color.succulent_green), ((CardView) card.itemView).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void growthRecordResultsChangeTheGrid() {
        MainActivity a = launch();
        // Tapping a card opens the record screen with request code 4 and the succulent as extra
        // "data".
        card(a, 0).itemView.performClick();
        IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GrowthRecordActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(4, open.requestCode);
        // the record screen works on a parcelled copy
        Succulent copy = parcelled((Succulent) open.intent.getParcelableExtra("data"));
        copy.setName("粉宝 Pinky");
        GrowthRecord today = new GrowthRecord();
        today.setWatered(true);
        // Keeps the old record and adds a watered one for today.
        copy.setGrowthRecords(new GrowthRecord[]{copy.getGrowthRecords()[0], today});
        // "rename" and "update" make the grid take the returned name and records.
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", copy).putExtra("rename", true).putExtra("update", true));
        idle(0);
        assertEquals("粉宝 Pinky", card(a, 0).titleText.getText().toString());
        // The new name brings a new colour.
        assertEquals(color(R.color.succulent_pink), ((CardView) card(a, 0).itemView).getCardBackgroundColor().getDefaultColor());
        assertFalse(card(a, 0).wateringButton.isEnabled());
        // With the only succulent watered today, the batch watering button goes off, while
        // worming, still missing, stays on.
        assertFalse(a.findViewById(R.id.watering_all_btn).isEnabled());
        assertTrue(a.findViewById(R.id.worm_all_btn).isEnabled());

        // "delete" removes the succulent from the grid.
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", copy).putExtra("delete", true));
        idle(0);
        assertEquals(0, a.recyclerView.getAdapter().getItemCount());
        // With no succulents left, every batch button is off.
        assertFalse(a.findViewById(R.id.worm_all_btn).isEnabled());
    }

    @Test
    public void guidePageShowsOnceAndCancelClosesIt() {
        // Clearing the prefs removes the guidePageVersion that setUp wrote, so this launch counts
        // as the first.
        prefs().edit().clear().commit();
        MainActivity a = launch();
        // The guide is added after launch; 400 ms is enough for it to appear.
        idle(400);
        Fragment guide = a.getFragmentManager().findFragmentByTag(GuidePageFragment.class.getName());
        assertNotNull(guide);
        // Showing the guide records version 1, which keeps it from showing again.
        assertEquals(1, prefs().getInt("guidePageVersion", 0));
        guide.getView().findViewById(R.id.cancel_button).performClick();
        idle(0);
        assertNull(a.getFragmentManager().findFragmentByTag(GuidePageFragment.class.getName()));
        MainActivity again = launch();
        idle(400);
        assertNull(again.getFragmentManager().findFragmentByTag(GuidePageFragment.class.getName()));
    }

    @Test
    public void guidePageButtonOpensTheDrawerAndThePicker() {
        prefs().edit().clear().commit();
        MainActivity a = launch();
        idle(400);
        Fragment guide = a.getFragmentManager().findFragmentByTag(GuidePageFragment.class.getName());
        // The guide's own create button opens the drawer, removes the guide and starts the
        // multiple picker.
        guide.getView().findViewById(R.id.create_from_pictures_btn).performClick();
        // 3000 ms covers the whole sequence of steps before the picker starts.
        idle(3000);
        assertTrue(a.createViewDrawer.getBackground().getBounds().width() == a.createViewDrawer.getWidth());
        assertNull(a.getFragmentManager().findFragmentByTag(GuidePageFragment.class.getName()));
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageOpenActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals("multiple", picker.intent.getStringExtra("selectionModel"));
        // Request code 3 marks the several-pictures picker.
        assertEquals(3, picker.requestCode);
    }

    // ---- rules the jobs rest on

    @Test
    public void batchButtonsStayEnabledWhileOneSucculentLacksTheFlag() {
        MainActivity a = launch();
        GrowthRecord watered = new GrowthRecord();
        watered.setWatered(true);
        GrowthRecord wateredWormed = new GrowthRecord();
        wateredWormed.setWatered(true);
        wateredWormed.setWormed(true);
        ((Succulent) a.succulents.get(0)).setGrowthRecords(new GrowthRecord[]{watered});
        Succulent second = new Succulent();
        second.setGrowthRecords(new GrowthRecord[]{wateredWormed});
        a.succulents.add(second);
        a.updateBatchButtons();
        // Both are watered, so watering is off; the first lacks worming, so the rest stay on.
        assertEquals("[false, true, true, true]", batchEnabled(a));
        // one without a record today enables every button
        a.succulents.add(0, new Succulent());
        a.updateBatchButtons();
        assertEquals("[true, true, true, true]", batchEnabled(a));
        // An empty list turns every button off.
        a.succulents.clear();
        a.updateBatchButtons();
        assertEquals("[false, false, false, false]", batchEnabled(a));
    }

    @Test
    public void importDayKeysFromNameThenImageDateThenToday() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.create_from_pictures_btn).performClick();
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        Date june = new GregorianCalendar(2019, 5, 1, 12, 0).getTime();
        // before and after bracket the import, so the check holds if the day turns during it.
        String before = day(new Date());
        ItemListDialog dialog = importImages(a, picker, new Parcelable[]{
                image("IMG_2019-05-03_x.jpg", june),
                image("IMG_20190504.jpg", june),
                image("IMG_2099-01-01.jpg", june),
                image("a.jpg", null),
                image("b.jpg", new GregorianCalendar(2099, 0, 1).getTime())});
        nameField(dialog).setText("Keys");
        dialog.getButton(-1).performClick();
        String after = day(new Date());
        GrowthRecord[] records = ((Succulent) a.succulents.get(0)).getGrowthRecords();
        // Five images make four records, one per day, in date order.
        assertEquals(4, records.length);
        // A date in the name wins over the image date, with or without dashes.
        assertEquals("20190503", day(records[0].getTime()));
        assertEquals("20190504", day(records[1].getTime()));
        // The name's 2099 date is passed over, and the June image date is used instead.
        assertEquals("20190601", day(records[2].getTime()));
        String today = day(records[3].getTime());
        assertTrue(today.equals(before) || today.equals(after));
        // Neither a.jpg, with no date at all, nor b.jpg, with a 2099 image date, gets another day:
        // both land on today.
        assertEquals(2, records[3].getPhotoFilenames().length);
    }

    // ---- helpers

    static SharedPreferences prefs() {
        // The "version" prefs file holds guidePageVersion and checkTime.
        return RuntimeEnvironment.getApplication().getSharedPreferences("version", Context.MODE_PRIVATE);
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start and resume.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what creation left queued on the main looper, so the grid is filled.
        idle(0);
        return a;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due, which drives
        // animations and delayed steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static SucculentViewHolder card(MainActivity a, int position) {
        // Returns null if that position is not laid out.
        return (SucculentViewHolder) a.recyclerView.findViewHolderForAdapterPosition(position);
    }

    static String batchEnabled(MainActivity a) {
        boolean[] enabled = new boolean[BATCH.length];
        for (int i = 0; i < BATCH.length; i++) {
            enabled[i] = a.findViewById(BATCH[i]).isEnabled();
        }
        // Gives text such as "[false, true, true, true]" for easy comparison.
        return java.util.Arrays.toString(enabled);
    }

    static String day(Date date) {
        // Formats in the default time zone, the same one the GregorianCalendar dates above use.
        return new java.text.SimpleDateFormat("yyyyMMdd").format(date);
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    static EditText nameField(ItemListDialog dialog) {
        // The name field is the first child of the dialog's custom panel.
        return (EditText) ((ViewGroup) dialog.findViewById(R.id.customPanel)).getChildAt(0);
    }

    /** Writes the photo where the camera or picker was asked to, and returns it as the crop screen does. */
    static File handPhoto(MainActivity a, IntentForResult request) throws Exception {
        // "output" is the Uri the activity asked the camera or picker to write to.
        Uri output = request.intent.getParcelableExtra("output");
        File file = jpeg(new File(output.getPath()));
        // The result carries that same Uri as its data.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(output));
        return file;
    }

    static ItemListDialog importImages(MainActivity a, IntentForResult picker, Parcelable[] images) {
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("data", images));
        return (ItemListDialog) ShadowDialog.getLatestDialog();
    }

    static File jpeg(File file) throws Exception {
        // Creates the folder first, since the output's folder may not exist yet.
        file.getParentFile().mkdirs();
        // A 40 by 30 magenta bitmap gives a small but decodable JPEG.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** An image of the media provider, with its file written under the picture folder. */
    static Image image(String name, Date date) throws Exception {
        // The file goes under DCIM in the app's files folder.
        File file = jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + name));
        // The constructor isn't public, so it is reached by reflection.
        java.lang.reflect.Constructor<Image> c = Image.class.getDeclaredConstructor(long.class, String.class,
                String.class, Date.class, int.class, int.class, String.class, Thumbnail.class);
        c.setAccessible(true);
        // The id is the name's hash; 40 and 30 match the bitmap written above.
        return c.newInstance((long) name.hashCode(), Uri.fromFile(file).toString(), name, date, 40, 30, "DCIM", null);
    }

    static Succulent parcelled(Succulent s) {
        Parcel parcel = Parcel.obtain();
        s.writeToParcel(parcel, 0);
        // Rewinds so reading starts where writing began; without this, createFromParcel would read
        // past the data.
        parcel.setDataPosition(0);
        // The copy shares no object with the extra, as a real trip between screens would.
        return Succulent.CREATOR.createFromParcel(parcel);
    }

    static void delete(File file) {
        // listFiles gives null for a plain or missing file, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Deletes the children first, since a folder must be empty to be deleted.
        file.delete();
    }
}
