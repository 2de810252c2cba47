/*
 * Exercises ImageOpenActivity, the picture picker, against a MediaStore provider whose images
 * query answers with ROWS, each row pointing at a JPEG actually written under the app's external
 * files directory. ROWS and the paused BACKGROUND executor are static and shared with
 * ImageCropActivityTest; setUp clears ROWS and installs the executor before each test. Tests build
 * the activity with open, which runs setup and then settle so loading finishes, then inspect the
 * toolbar title, the picture and album RecyclerViews and the result intent. A single pick starts
 * ImageCropActivity for a result that the test feeds back, while a multiple pick returns Image
 * parcelables in tap order.
 */
package quaterix.growth;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quaterix.growth.provider.Image;
import quaterix.growth.succulent.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture picker over a MediaStore that lists pictures written as real files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageOpenActivityTest {
    /**
     * The fake provider's rows, in the column order of the cursor built in query: id, file path,
     * display name, date added, width, height, album.
     */
    static final List<Object[]> ROWS = new ArrayList<>();
    /**
     * One executor serves every AsyncTask in both test classes; tasks wait in it until runAll.
     */
    static final PausedExecutorService BACKGROUND = new PausedExecutorService();

    /** MediaStore's provider, answering the images query with ROWS. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the external images URI is answered; any other URI gets a null cursor.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                return null;
            // A new cursor is built from ROWS on each query, so rows added before a query are all
            // in it.
            MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data", "_display_name", "date_added",
                    "width", "height", "bucket_display_name" });
            for (Object[] row : ROWS)
                cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        ROWS.clear();
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
    }

    /** Writes a w x h JPEG file in folder album and returns its path. */
    static String writePicture(String album, String name, int w, int h) throws IOException {
        // The file lives in album's subfolder of getExternalFilesDir(null), so the path stored in
        // ROWS names a real, decodable picture.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), album + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB_8888 bitmap compressed at quality 90; only its dimensions matter to the
            // tests.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Runs the background tasks and the main looper until both are done. */
    static void settle() {
        // Main-thread work can queue new background tasks, such as loads started when items bind,
        // so the loop repeats until a pass leaves the executor empty.
        do {
            BACKGROUND.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (BACKGROUND.hasQueuedTasks());
    }

    /** Adds a picture to MediaStore, newest first as MediaStore sorts them. */
    private static void picture(int id, String album, int w, int h) throws IOException {
        // date_added is 1000 - id, so id 1 gets 999 and id 5 gets 995; since mediaStore adds ids
        // in rising order, ROWS is already newest first.
        ROWS.add(new Object[] { id, writePicture(album, id + ".jpg", w, h), id + ".jpg", 1000 - id, w, h, album });
    }

    private static void mediaStore() throws IOException {
        // The provider is registered under the authority "media", the authority of MediaStore's
        // URIs, so the picker's image query reaches it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        picture(1, "Camera", 400, 400);
        picture(2, "Plants", 200, 800);
        picture(3, "Plants", 640, 480);
        picture(4, "Pictures", 500, 320);
        picture(5, "Camera", 320, 319);
    }

    /** The intent of MainActivity.pickImage (GrowthRecordActivity.openGallery sends the same). */
    static Intent pickImage(Uri output) {
        // The crop flag with an output URI asks for one picture to be cropped into output.
        return new Intent().setType("image/*").putExtra("crop", true).putExtra("scaleUpIfNeeded", true)
                .putExtra("output", output);
    }

    /** The intent of MainActivity.pickImages. */
    private static Intent pickImages() {
        return new Intent().setType("image/*").putExtra("selectionModel", "multiple");
    }

    private static ImageOpenActivity open(Intent intent) {
        ImageOpenActivity activity = Robolectric.buildActivity(ImageOpenActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private static View item(Activity activity, int id, int position) {
        // Holds only for a position that has a bound view holder; otherwise
        // findViewHolderForAdapterPosition returns null.
        return list(activity, id).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a picture; the picker answers 200 ms later. */
    private static void tap(Activity activity, int position) {
        item(activity, R.id.image_list, position).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static long[] shownIds(ImageOpenActivity activity) {
        long[] ids = new long[activity.imageAdapter.getItemCount()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = Long.parseLong(activity.imageAdapter.getImage(i).getName().replace(".jpg", ""));
        return ids;
    }

    /** Lets one second pass, drawing the window every 50 ms as the display does: the drawer slides on draws. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The offscreen bitmap is the decor view's size; the drawer's slide advances only when the
        // window is drawn, so idling alone would leave its state unchanged.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    /** How many files this process holds open on pictures. */
    private static int openPictures() throws IOException {
        int n = 0;
        // Counts this process's descriptors in /proc/self/fd whose target ends in .jpg, which
        // needs a host with /proc.
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalPath().endsWith(".jpg"))
                n++;
        return n;
    }

    private static CharSequence title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    @Test
    public void browseShowsRecentPicturesOfAtLeast320Pixels() throws Exception {
        mediaStore();
        ImageOpenActivity activity = open(pickImage(Uri.parse(MainActivity.photoRootDir + "new.jpg")));

        assertEquals("Recently added", title(activity));
        // Pictures 1 (400 x 400), 3 (640 x 480) and 4 (500 x 320) have both sides at least 320; 2
        // is 200 wide and 5 is 319 tall.
        assertArrayEquals(new long[] { 1, 3, 4 }, shownIds(activity));
        for (int i = 0; i < 3; i++)
            assertNotNull(((ImageView) item(activity, R.id.image_list, i).findViewById(R.id.image_view)).getDrawable());
        // A single pick leaves the multiple-selection panel gone.
        assertEquals(View.GONE, activity.findViewById(R.id.multiple_selection_panel).getVisibility());

        // Showing the list again binds each picture anew and leaves no more of them open.
        int open = openPictures();
        activity.showAlbum(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(open, openPictures());
    }

    @Test
    public void withoutMediaProviderTheListIsEmpty() {
        ImageOpenActivity activity = open(pickImage(Uri.parse(MainActivity.photoRootDir + "new.jpg")));

        assertEquals("Recently added", title(activity));
        assertEquals(0, activity.imageAdapter.getItemCount());
        // With no provider registered no picture is listed, yet the album list still holds one
        // row.
        assertEquals(1, list(activity, R.id.album_list).getAdapter().getItemCount());
    }

    @Test
    public void navigationIconOpensAlbumsAndChoosingOneShowsIt() throws Exception {
        mediaStore();
        ImageOpenActivity activity = open(pickImages());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The navigation icon is the toolbar's ImageButton child; clicking it opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        frames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Recently added first, then the default albums in their order, then the others.
        String[][] rows = { { "Recently added", "" }, { "Camera", "(1)" }, { "Pictures", "(1)" }, { "Plants", "(1)" } };
        assertEquals(rows.length, list(activity, R.id.album_list).getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            View row = item(activity, R.id.album_list, i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        }

        // Position 3 is Plants, whose only picture of at least 320 pixels is 3.
        item(activity, R.id.album_list, 3).performClick();
        frames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Plants", title(activity));
        assertArrayEquals(new long[] { 3 }, shownIds(activity));
    }

    @Test
    public void pickOneCropsItAndReturnsTheCrop() throws Exception {
        mediaStore();
        Uri output = Uri.parse(MainActivity.photoRootDir + "20240101_120000.jpg");
        ImageOpenActivity picker = open(pickImage(output));
        // Position 1 of the list 1, 3, 4 is picture 3, which is ROWS index 2, so the crop's data
        // path is ROWS.get(2)[1].
        tap(picker, 1);

        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(ROWS.get(2)[1], crop.getData().getPath());
        assertEquals(output, crop.getParcelableExtra("output"));
        assertTrue(crop.getBooleanExtra("scaleUpIfNeeded", false));

        // The started intent is only recorded, so the test opens the crop screen itself with it.
        ImageCropActivity cropper = ImageCropActivityTest.open(crop);
        cropper.findViewById(R.id.done_button).performClick();
        Intent cropped = shadowOf(cropper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertEquals(output, cropped.getData());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), bounds);
        byte[] jpeg = Files.readAllBytes(new File(output.getPath()).toPath());
        // The file begins with the JPEG start-of-image marker, and its decoded bounds must equal
        // outputX and outputY.
        assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(jpeg, 2));
        assertEquals(cropped.getIntExtra("outputX", 0), bounds.outWidth);
        assertEquals(cropped.getIntExtra("outputY", 0), bounds.outHeight);

        // Feeding the crop's result back makes the picker finish and pass the output URI on as its
        // own result.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, cropped);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(output, shadowOf(picker).getResultIntent().getData());
    }

    @Test
    public void pickSeveralReturnsThemInTheOrderPicked() throws Exception {
        mediaStore();
        ImageOpenActivity activity = open(pickImages());
        TextView text = (TextView) activity.findViewById(R.id.selected_images_text);
        View done = activity.findViewById(R.id.done_button);
        assertEquals("0 selected", text.getText().toString());
        assertFalse(done.isEnabled());

        // Positions 2, 0, 1, 1 are pictures 4, 1, 3, 3; tapping picture 3 twice unselects it,
        // leaving 4 then 1.
        tap(activity, 2);
        tap(activity, 0);
        tap(activity, 1);
        tap(activity, 1);
        assertEquals("2 selected", text.getText().toString());
        assertTrue(done.isEnabled());
        assertTrue(item(activity, R.id.image_list, 2).isSelected());
        assertFalse(item(activity, R.id.image_list, 1).isSelected());

        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picks arrive as an "data" array of Image parcelables, in the order they were tapped.
        Parcelable[] data = shadowOf(activity).getResultIntent().getParcelableArrayExtra("data");
        assertEquals(2, data.length);
        assertEquals("4.jpg", ((Image) data[0]).getName());
        assertEquals("1.jpg", ((Image) data[1]).getName());
    }

    @Test
    public void backAndCanceledCropReturnNothing() throws Exception {
        mediaStore();
        ImageOpenActivity picker = open(pickImage(Uri.parse(MainActivity.photoRootDir + "new.jpg")));
        tap(picker, 0);
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A canceled crop leaves the picker open for another choice.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
        assertFalse(picker.isFinishing());

        // After the canceled crop, back is what closes the picker, with a canceled result.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
