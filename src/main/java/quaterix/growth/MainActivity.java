/*
 * Main screen of the succulent tracker. It loads succulents from GrowthDatabase into a grid
 * RecyclerView, offers batch water, worm, fertilize and repot buttons, and creates succulents or
 * growth records from camera shots and picked images. Each photo action starts another activity
 * with a request code from 1 to 4 and stores in selectedIndex which row it targets, with -1
 * meaning a new succulent. onActivityResult reads that back and routes the result to
 * onPhotoPicked, importImages or the detail-result merge. The in-memory succulents list is shared
 * with the adapter, so changes go to the database, then to the list or its records, then to the
 * adapter, and updateBatchButtons recalculates which batch actions still apply today.
 */
package quaterix.growth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toolbar;

import quaterix.growth.colors.ColorPalette;
import quaterix.growth.database.GrowthDatabase;
import quaterix.growth.entity.GrowthRecord;
import quaterix.growth.entity.Succulent;
import quaterix.growth.provider.Image;
import quaterix.growth.succulent.R;
import quaterix.growth.widget.ViewDrawer;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity implements SucculentClickListener {
    /**
     * Root folder for all photos. The trailing slash lets callers append a succulent id or a file
     * name directly, as in photoRootDir + id + "/" + name.
     */
    public static final String photoRootDir = Environment.getExternalStorageDirectory() + "/Succulents/";

    /**
     * Created lazily in loadSucculents and used to derive a display color from a name on load, on
     * create and on rename.
     */
    ColorPalette colorPalette;

    RecyclerView recyclerView;
    /**
     * Raw list shared with SucculentAdapter, holding Succulent elements. Positions passed in
     * adapter notifications are indexes into this list, and new succulents go in at index 0.
     */
    List succulents;
    ViewDrawer createViewDrawer;

    private ImageButton waterAllButton;
    private ImageButton wormAllButton;
    private ImageButton fertilizeAllButton;
    private ImageButton repotAllButton;
    private ImageButton createFromPhotoButton;
    private ImageButton createFromPictureButton;
    private ImageButton createFromPicturesButton;
    /**
     * Grid column count: computed from screen width in onCreate, replaced by the saved preference,
     * and cycled by the view menu item.
     */
    private int spanCount = 2;

    /**
     * Enables each batch button only while at least one succulent lacks that action in today's
     * record. A succulent with no record for today clears all four flags, and the loop stops there
     * because nothing can set them back. With an empty list every flag stays true, so all four
     * buttons end up disabled.
     */
    final void updateBatchButtons() {
        // update buttons
        boolean today_watered = true;
        boolean today_fertilized = true;
        boolean today_wormed = true;
        boolean today_repotted = true;
        for (int i = 0; i < succulents.size(); i++) {
            Succulent succulent = (Succulent) succulents.get(i);
            GrowthRecord record = succulent.getTodayGrowthRecord();
            if (record != null) {
                if (!record.isWatered()) {
                    today_watered = false;
                }
                if (!record.isWormed()) {
                    today_wormed = false;
                }
                if (!record.isFertilized()) {
                    today_fertilized = false;
                }
                if (!record.isRepotted()) {
                    today_repotted = false;
                }
            } else {
                today_watered = false;
                today_wormed = false;
                today_fertilized = false;
                today_repotted = false;
                break;
            }
        }
        waterAllButton.setEnabled(!today_watered);
        wormAllButton.setEnabled(!today_wormed);
        fertilizeAllButton.setEnabled(!today_fertilized);
        repotAllButton.setEnabled(!today_repotted);
    }

    /**
     * Handles one photo returned by the camera or the picker. With selectedIndex -1 it asks for a
     * name of at most 10 characters and an origin type, and hands the name field and uri to each
     * origin listener; Cancel gives the uri to DeleteFileClickListener. Otherwise it adds the file
     * name to the selected succulent's record for today, creating that record if it is missing,
     * and refreshes that row.
     */
    private void onPhotoPicked(Uri uri) {
        if (selectedIndex == -1) {
            Context alertDialogContext = this;

            final EditText editText = new EditText(alertDialogContext);
            editText.setLines(1);
            editText.setSingleLine();
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            ItemListDialog dialog = new AlertDialogBuilder(alertDialogContext)
                    .setCustomView(editText)
                    .setTitle(getResources().getString(R.string.action_create_title))
                    .addItem(R.string.action_create_from_plantlet, getResources().getColor(R.color.succulent_type_plantlet), new PlantletOriginClickListener(this, editText, uri))
                    .addItem(R.string.action_create_from_leaf, getResources().getColor(R.color.succulent_type_leaf), new LeafOriginClickListener(this, editText, uri))
                    .addItem(R.string.action_create_from_seed, getResources().getColor(R.color.succulent_type_seed), new SeedOriginClickListener(this, editText, uri))
                    .addItem(R.string.action_create_from_branch, getResources().getColor(R.color.succulent_type_branch), new BranchOriginClickListener(this, editText, uri))
                    .setNegativeButton(R.string.action_cancel, new DeleteFileClickListener(this, uri))
                    .setCancelable(false)
                    .show();
            // the origin type items stay disabled until a name is entered
            for (int i = 0; i < 4; i++) {
                dialog.getButton(i).setEnabled(false);
            }
            editText.addTextChangedListener(new ButtonEnableTextWatcher(this, dialog));
        } else {
            // Only the name is kept, because onPhotoClick asked for output inside this succulent's
            // own folder under photoRootDir.
            File file = new File(uri.getPath());
            Succulent succulent = (Succulent) succulents.get(selectedIndex);
            GrowthRecord todayGrowthRecord = succulent.getTodayGrowthRecord();
            if (todayGrowthRecord != null) {
                String[] photoFilenames = todayGrowthRecord.getPhotoFilenames();
                String[] newPhotoFilenames;
                if (photoFilenames == null) {
                    newPhotoFilenames = new String[]{file.getName()};
                } else {
                    // Copies into an array one longer and puts the new name last, so [a.jpg,
                    // b.jpg] becomes [a.jpg, b.jpg, new.jpg].
                    newPhotoFilenames = new String[(photoFilenames.length + 1)];
                    for (int i = 0; i < photoFilenames.length; i++) {
                        newPhotoFilenames[i] = photoFilenames[i];
                    }
                    newPhotoFilenames[photoFilenames.length] = file.getName();
                }
                todayGrowthRecord.setPhotoFilenames(newPhotoFilenames);
                // Today's record is already stored, so it is updated rather than inserted.
                saveGrowthRecord(todayGrowthRecord, succulent);
            } else {
                GrowthRecord record = new GrowthRecord();
                record.setPhotoFilenames(new String[]{file.getName()});
                addGrowthRecord(record, succulent);
            }
            recyclerView.getAdapter().notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Inserts the record into the database for this succulent, then appends it to the succulent's
     * in-memory array so the row shows it without a reload. A null array becomes a one-element
     * array.
     */
    private void addGrowthRecord(GrowthRecord record, Succulent succulent) {
        GrowthDatabase.getInstance().insertRecord(record, succulent);

        GrowthRecord[] growthRecords = succulent.getGrowthRecords();
        GrowthRecord[] newGrowthRecords;
        if (growthRecords != null) {
            newGrowthRecords = new GrowthRecord[(growthRecords.length + 1)];
            for (int i = 0; i < growthRecords.length; i++) {
                newGrowthRecords[i] = growthRecords[i];
            }
            newGrowthRecords[growthRecords.length] = record;
        } else {
            newGrowthRecords = new GrowthRecord[]{record};
        }
        succulent.setGrowthRecords(newGrowthRecords);
    }

    private void logError(Exception e) {
        System.out.println(e);
    }

    /**
     * Builds a new succulent from the dialog's name and origin type, stores it, moves the photo
     * into its folder and gives it a first growth record that describes the origin. The succulent
     * goes to index 0 of the shared list and the grid scrolls there. updateBatchButtons runs last
     * because the new row changes which actions remain for today.
     */
    final void createSucculent(String name, int originType, Uri uri) {
        Succulent succulent = new Succulent();
        succulent.setName(name);
        // The color comes from the name, the same lookup that loadSucculents and a rename use.
        succulent.setColor(colorPalette.findColor(name));
        succulent.setOriginTime(new Date());
        succulent.setOriginType(originType);
        GrowthDatabase.getInstance().insertSucculent(succulent);
        // move the photo into the succulent's own folder
        File file = new File(uri.getPath());
        // The folder is named by the id read after insertSucculent, and mkdirs creates it before
        // the rename into it.
        File movedFile = new File(photoRootDir + succulent.getId() + "/" + file.getName());
        movedFile.getParentFile().mkdirs();
        file.renameTo(movedFile);

        GrowthRecord record = new GrowthRecord();
        // Only the name is kept. It matches the moved file because movedFile reuses file.getName().
        record.setPhotoFilenames(new String[]{file.getName()});
        // Maps originType 1 to 5 onto the plantlet, leaf, seed, head and branch labels. Any other
        // value leaves stringId at 0, and the record then gets no description.
        int stringId = 0;
        switch (originType) {
            case 1:
                stringId = R.string.action_create_from_plantlet;
                break;
            case 2:
                stringId = R.string.action_create_from_leaf;
                break;
            case 3:
                stringId = R.string.action_create_from_seed;
                break;
            case 4:
                stringId = R.string.action_create_from_head;
                break;
            case 5:
                stringId = R.string.action_create_from_branch;
                break;
            default:
                stringId = 0;
        }
        if (stringId != 0) {
            // The chosen label is passed to MessageFormat as argument 0 of the creation message
            // pattern.
            record.setDescription(MessageFormat.format(getResources().getString(R.string.action_create_form_message), getResources().getString(stringId)));
        }
        GrowthDatabase.getInstance().insertRecord(record, succulent);
        // A fresh succulent has only this record, so the array is set directly. Going through
        // addGrowthRecord would insert the record into the database a second time.
        succulent.setGrowthRecords(new GrowthRecord[]{record});
        succulents.add(0, succulent);
        recyclerView.getAdapter().notifyItemInserted(0);
        recyclerView.scrollToPosition(0);
        updateBatchButtons();
    }

    /**
     * Groups the picked images by a yyyyMMdd day key, then opens a naming dialog whose confirm
     * button hands the groups and the formatter to SucculentSaveClickListener. A date found in the
     * file name comes first: the pattern matches 20YY, month and day with optional dashes, so a
     * name containing 20YY-MM-DD yields the key 20YYMMDD.
     */
    private void importImages(Image[] images) {

        HashMap<String, List<Image>> dates = new HashMap();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Pattern pattern = Pattern.compile("20\\d\\d-?[0-1]\\d-?[0-3]\\d");
        Date now = new Date();
        for (Image image : images) {
            Matcher matcher = pattern.matcher(image.getName());
            String key = null;
            if (matcher.find()) {
                key = matcher.group().replace("-", "");
                // Both sides are 8-digit yyyyMMdd strings, so string order equals date order, and
                // a name date later than today is discarded.
                if (key.compareTo(dateFormat.format(now)) > 0) {
                    key = null;
                }
            }
            if (key == null) {
                Date imageDate = image.getDate();
                // Falls back to the image's own date, or to today when that date is null or in the
                // future, so every image lands under some key.
                key = (imageDate == null || imageDate.after(now)) ? dateFormat.format(now) : dateFormat.format(imageDate);
            }
            if (dates.containsKey(key)) {
                ((List) dates.get(key)).add(image);
            } else {
                List list = new ArrayList();
                list.add(image);
                dates.put(key, list);
            }
        }
        // dates is empty only when images was empty, since every image gets a key.
        if (!dates.isEmpty()) {
            final EditText editText = new EditText(this);
            editText.setLines(1);
            editText.setSingleLine();
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            ItemListDialog dialog = new AlertDialogBuilder(this)
                    .setCustomView(editText)
                    .setTitle(getResources().getString(R.string.action_create_title))
                    .setPositiveButton(R.string.action_confirm, getResources().getColor(R.color.action_confirm), new SucculentSaveClickListener(this, editText, dates, dateFormat))
                    .setNegativeButton(R.string.action_cancel, null)
                    .setCancelable(false)
                    .show();
            // Confirm starts disabled, and ImportNameWatcher is given the dialog so it can act on
            // the typed name.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            editText.addTextChangedListener(new ImportNameWatcher(this, dialog));
        }

    }

    /**
     * Target of the pending photo request: -1 for a new succulent, otherwise a row index into
     * succulents. It is set before each photo request and read back in onActivityResult and
     * onPhotoPicked, so only one photo request is tracked at a time.
     */
    private int selectedIndex;

    /**
     * Starts the camera with request code 1 for a new succulent. The output is a .jpg named by a
     * yyyyMMdd_HHmmss timestamp directly under photoRootDir, which createSucculent later moves
     * into the succulent's folder. Launch errors are only printed.
     */
    final void launchCamera() {
        {
            selectedIndex = -1;
            try {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), Camera2Activity.class);
                intent.putExtra("crop", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("output", Uri.parse(photoRootDir + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg"));
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    private void saveGrowthRecord(GrowthRecord record, Succulent succulent) {
        GrowthDatabase.getInstance().updateRecord(record, succulent);
    }

    /**
     * Same as launchCamera, but through the image picker with request code 2.
     */
    final void pickImage() {
        {
            selectedIndex = -1;
            try {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), ImageOpenActivity.class);
                intent.setType("image/*");
                intent.putExtra("crop", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("output", Uri.parse(photoRootDir + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg"));
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * Multi-select picker with request code 3 and no output path; the results come back as an
     * Image array for importImages.
     */
    final void pickImages() {
        {
            selectedIndex = -1;
            try {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), ImageOpenActivity.class);
                intent.setType("image/*");
                intent.putExtra("selectionModel", "multiple");
                startActivityForResult(intent, 3);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * Marks today's record of each succulent as watered, updating existing records and inserting
     * missing ones. Rows already watered are skipped without a save or a refresh. The button is
     * then disabled because no succulent is left unwatered for today.
     */
    final void waterAll() {
        for (int i = 0; i < succulents.size(); i++) {
            Succulent succulent = (Succulent) succulents.get(i);
            GrowthRecord record = succulent.getTodayGrowthRecord();
            if (record != null) {
                if (record.isWatered()) {
                    continue;
                }
                record.setWatered(true);
                saveGrowthRecord(record, succulent);
            } else {
                record = new GrowthRecord();
                record.setWatered(true);
                addGrowthRecord(record, succulent);
            }
            recyclerView.getAdapter().notifyItemChanged(i);
        }
        waterAllButton.setEnabled(false);
    }

    /**
     * Same pattern as waterAll, for the wormed flag.
     */
    final void wormAll() {
        for (int i = 0; i < succulents.size(); i++) {
            Succulent succulent = (Succulent) succulents.get(i);
            GrowthRecord record = succulent.getTodayGrowthRecord();
            if (record != null) {
                if (record.isWormed()) {
                    continue;
                }
                record.setWormed(true);
                saveGrowthRecord(record, succulent);
            } else {
                record = new GrowthRecord();
                record.setWormed(true);
                addGrowthRecord(record, succulent);
            }
            recyclerView.getAdapter().notifyItemChanged(i);
        }
        wormAllButton.setEnabled(false);
    }

    /**
     * Same pattern as waterAll, for the fertilized flag.
     */
    final void fertilizeAll() {
        for (int i = 0; i < succulents.size(); i++) {
            Succulent succulent = (Succulent) succulents.get(i);
            GrowthRecord record = succulent.getTodayGrowthRecord();
            if (record != null) {
                if (record.isFertilized()) {
                    continue;
                }
                record.setFertilized(true);
                saveGrowthRecord(record, succulent);
            } else {
                record = new GrowthRecord();
                record.setFertilized(true);
                addGrowthRecord(record, succulent);
            }
            recyclerView.getAdapter().notifyItemChanged(i);
        }
        fertilizeAllButton.setEnabled(false);
    }

    /**
     * Same pattern as waterAll, for the repotted flag.
     */
    final void repotAll() {
        for (int i = 0; i < succulents.size(); i++) {
            Succulent succulent = (Succulent) succulents.get(i);
            GrowthRecord record = succulent.getTodayGrowthRecord();
            if (record != null) {
                if (record.isRepotted()) {
                    continue;
                }
                record.setRepotted(true);
                saveGrowthRecord(record, succulent);
            } else {
                record = new GrowthRecord();
                record.setRepotted(true);
                addGrowthRecord(record, succulent);
            }
            recyclerView.getAdapter().notifyItemChanged(i);
        }
        repotAllButton.setEnabled(false);
    }

    /**
     * Initializes the database singleton with the file succulents.db at version 1 and loads all
     * succulents; onCreate calls this before any other database use. Colors are not read from
     * storage but recomputed from each name.
     */
    private List loadSucculents() {
        List loaded = GrowthDatabase.init(MainActivity.this, "succulents.db", 1).loadSucculents();
        if (colorPalette == null) {
            this.colorPalette = new ColorPalette(getApplicationContext().getResources());
        }
        for (int i = 0; i < loaded.size(); i++) {
            Succulent succulent = (Succulent) loaded.get(i);
            succulent.setColor(colorPalette.findColor(succulent.getName()));
        }
        return loaded;
    }

    /**
     * Camera request for an existing succulent. selectedIndex is its list position, and the output
     * goes into photoRootDir + id + "/", so onPhotoPicked can append the bare file name. Returns
     * false.
     */
    @Override
    public boolean onPhotoClick(SucculentViewHolder holder) {
        {
            selectedIndex = succulents.indexOf(holder.getSucculent());
            try {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), Camera2Activity.class);
                intent.putExtra("crop", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("output", Uri.parse(photoRootDir + holder.getSucculent().getId() + "/" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg"));
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                logError(e);
            }
        }
        return false;
    }

    /**
     * Applies the same record logic as waterAll to this single succulent and returns true.
     */
    @Override
    public boolean onWaterClick(SucculentViewHolder holder) {
        {
            Succulent item = ((SucculentViewHolder) holder).getSucculent();
            GrowthRecord record = item.getTodayGrowthRecord();
            if (record != null) {
                record.setWatered(true);
                saveGrowthRecord(record, item);
            } else {
                record = new GrowthRecord();
                record.setWatered(true);
                addGrowthRecord(record, item);
            }
            return true;
        }
    }

    /**
     * Opens GrowthRecordActivity with the succulent as the "data" extra under request code 4. The
     * result may carry delete, rename or update flags, which onActivityResult handles.
     */
    @Override
    public void onItemClick(SucculentViewHolder holder) {
        {
            try {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), GrowthRecordActivity.class);
                intent.putExtra("data", ((SucculentViewHolder) holder).getSucculent());
                startActivityForResult(intent, 4);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Codes 1 and 2 share handling, since both return a single photo uri for
            // onPhotoPicked.
            case 1:
            case 2:
                if (selectedIndex == -1) {
                    // Only on the new-succulent path is the collapse posted, 300 ms later, whatever
                    // the result code.
                    createViewDrawer.postDelayed(new CollapseDrawerRunnable(this), 300);
                    if (resultCode == Activity.RESULT_OK) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            onPhotoPicked(uri);
                        }
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        onPhotoPicked(uri);
                    }
                }
                break;
            case 3:
            {
                createViewDrawer.postDelayed(new CollapseDrawerRunnable(MainActivity.this), 300);
                if (resultCode == Activity.RESULT_OK) {
                    // The Parcelable array is copied into a typed Image[] so the cast for
                    // importImages holds.
                    Object[] images = Arrays.asList(data.getParcelableArrayExtra("data")).toArray(new Image[0]);
                    if (images != null && images.length > 0) {
                        importImages((Image[]) images);
                    }
                }
                break;
            }
            // Merges the detail screen's result into the list entry with the same id.
            case 4:
            {
                if (resultCode == RESULT_OK) {
                    Succulent succulent = (Succulent) data.getParcelableExtra("data");
                    if (succulent != null) {
                        int index = 0;
                        for (int i = 0; i < succulents.size(); i++) {
                            if (((Succulent) succulents.get(i)).getId().equals(succulent.getId())) {
                                index = i;
                                break;
                            }
                        }
                        // Delete removes the row. Otherwise a rename also recolors by the new
                        // name, update replaces the record array, and the row is refreshed in
                        // either case.
                        if (data.getBooleanExtra("delete", false)) {
                            succulents.remove(index);
                            recyclerView.getAdapter().notifyItemRemoved(index);
                        } else {
                            if (data.getBooleanExtra("rename", false)) {
                                ((Succulent) succulents.get(index)).setName(succulent.getName());
                                ((Succulent) succulents.get(index)).setColor(colorPalette.findColor(succulent.getName()));
                            }
                            if (data.getBooleanExtra("update", false)) {
                                ((Succulent) succulents.get(index)).setGrowthRecords(succulent.getGrowthRecords());
                            }
                            recyclerView.getAdapter().notifyItemChanged(index);
                        }
                        // Recomputed because a removal or replaced records can change which batch
                        // actions remain for today.
                        updateBatchButtons();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Wires the toolbar, batch buttons and create buttons to their listeners, loads the
     * succulents, sizes the grid, and ensures a .nomedia file exists in photoRootDir.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Handle menu item selection
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener(MainActivity.this));
        setActionBar(toolbar);
        Drawable background = toolbar.getBackground();
        if (background instanceof ColorDrawable) {
            // The button bar takes the toolbar's color only when the toolbar background is a plain
            // ColorDrawable.
            findViewById(R.id.buttonbar).setBackgroundColor(((ColorDrawable) background).getColor());
        }
        this.waterAllButton = (ImageButton) findViewById(R.id.watering_all_btn);
        waterAllButton.setOnClickListener(new WateringAllClickListener(MainActivity.this));
        this.wormAllButton = (ImageButton) findViewById(R.id.worm_all_btn);
        wormAllButton.setOnClickListener(new WormAllClickListener(MainActivity.this));
        this.fertilizeAllButton = (ImageButton) findViewById(R.id.fertilize_all_btn);
        fertilizeAllButton.setOnClickListener(new FertilizeAllClickListener(MainActivity.this));
        this.repotAllButton = (ImageButton) findViewById(R.id.repot_all_btn);
        repotAllButton.setOnClickListener(new RepotAllClickListener(MainActivity.this));
        this.createViewDrawer = (ViewDrawer) findViewById(R.id.create_view_drawer);
        this.createFromPhotoButton = (ImageButton) findViewById(R.id.create_from_photo_btn);
        createFromPhotoButton.setOnClickListener(new CreateFromPhotoClickListener(MainActivity.this));
        this.createFromPictureButton = (ImageButton) findViewById(R.id.create_from_picture_btn);
        createFromPictureButton.setOnClickListener(new CreateFromPictureClickListener(MainActivity.this));
        this.createFromPicturesButton = (ImageButton) findViewById(R.id.create_from_pictures_btn);
        createFromPicturesButton.setOnClickListener(new CreateFromPicturesClickListener(MainActivity.this));
        // Loaded before the adapter is built, because the adapter is handed this same list.
        succulents = loadSucculents();

        // Initialize recycler view
        // get width in pixel
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // convert to dp
        int pixel = metrics.widthPixels;
        // Converts pixels to dp, rounded to the nearest value: 1080 px at density 3.0 gives 360
        // dp.
        int dp = (int) (pixel / metrics.density + 0.5f);
        // One column per 200 dp, rounded up: 360 dp gives ceil(1.8) = 2 and 411 dp gives 3. A
        // choice saved from the view menu replaces this value.
        spanCount = (int) Math.ceil(dp / 200.0f);
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        spanCount = prefs.getInt("viewGridSpanCount", spanCount);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        SucculentAdapter adapter = new SucculentAdapter(succulents, R.layout.item_card);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // A .nomedia file tells media scanners to skip this folder; any error while creating it is
        // ignored.
        File nomedia = new File(photoRootDir + ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.getParentFile().mkdirs();
                nomedia.createNewFile();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_view:
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // convert to dp
                int pixel = metrics.widthPixels;
                int dp = (int) (pixel / metrics.density + 0.5f);
                // The column count cycles from spanCountMin up to spanCountMax, then wraps back to
                // the minimum.
                int spanCountMin = (int) Math.ceil(dp / 200.0f);
                // 200 * 54 / 100 is 108 in integer math. At 360 dp the minimum is 2 and the
                // maximum is 3, so the count goes 2, then 3, then back to 2.
                int spanCountMax = dp / (200 * 54 / 100);
                spanCount++;
                if (spanCount > spanCountMax) {
                    spanCount = spanCountMin;
                }
                ((android.support.v7.widget.GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
                // A full rebind lets the items lay out for the new column width.
                recyclerView.getAdapter().notifyDataSetChanged();
                SharedPreferences.Editor prefs = getPreferences(Context.MODE_PRIVATE).edit();
                // Saved so that onCreate restores this column count next time.
                prefs.putInt("viewGridSpanCount", spanCount);
                prefs.commit();
                return true;
        }
        return true;
    }

    /**
     * Recomputes the batch buttons each time the screen becomes visible again, for example on
     * returning from another activity.
     */
    @Override
    protected void onStart() {
        super.onStart();

        updateBatchButtons();
    }
}
