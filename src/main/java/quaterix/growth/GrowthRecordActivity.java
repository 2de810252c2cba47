/*
 * Shows the growth history of one succulent received as the "data" extra and lets the user add
 * photos, audio notes, descriptions and care marks (watered, wormed, fertilized, repotted). The
 * records list is kept newest-first and backs the RecyclerView adapter; getTodayRecord looks only
 * at index 0 to find or make today's entry. Every change goes through saveRecord, which inserts or
 * updates the list, the adapter and GrowthDatabase and sets flags on resultIntent. finish turns
 * those flags into the result returned to the caller, carrying the succulent with its records back
 * in oldest-first order.
 */
package quaterix.growth;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toolbar;

import quaterix.growth.database.GrowthDatabase;
import quaterix.growth.entity.GrowthRecord;
import quaterix.growth.entity.Succulent;
import quaterix.growth.succulent.R;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 多肉植物生长记录页面
 */
public class GrowthRecordActivity extends Activity implements RecordActionListener, RecordingCallback {
	Succulent succulent;
	/**
	 * Newest record first: onCreate reverses the succulent's array and finish reverses it back.
	 * The adapter shares this list, so every structural change here must be followed by the
	 * matching notify call.
	 */
	List records;
	RecyclerView recyclerView;
	/**
	 * Adapter position of the selected row, or -1 when nothing is selected; with -1, the button
	 * actions apply to today's record.
	 */
	int selectedIndex = -1;
	RecordViewHolder selectedHolder;
	PopupWindow popupWindow;
	MediaPlayer mediaPlayer;
	/**
	 * The row whose sound is playing through mediaPlayer; both are null together when nothing
	 * plays.
	 */
	RecordViewHolder playingHolder;
	/**
	 * Collects the "update", "newRecord", "rename" and "delete" flags that finish turns into the
	 * activity result.
	 */
	private Intent resultIntent;
	private ImageViewerFragment photoFragment;
	private AudioRecorderFragment recordingFragment;
	private ImageButton photoButton;
	private ImageButton pictureButton;
	private ImageButton wateringButton;
	private ImageButton wormButton;
	private ImageButton fertilizeButton;
	private ImageButton repotButton;
	private ImageButton descriptionButton;
	private ImageButton tapeButton;
	private RecyclerView.ItemDecoration selectionDecoration = new GrowthRecordDecoration(this);
	private RecyclerView.OnItemTouchListener selectionTouchListener = new GrowthRecordTouchListener(this);
	private RecyclerView.OnScrollListener scrollListener = new GrowthRecordScrollListener(this);
	private MediaPlayer.OnCompletionListener completionListener = new GrowthRecordPlaybackListener(this);

	/**
	 * Appends the photo's file name to the selected record, or to today's record when nothing is
	 * selected, creating and inserting it if needed.
	 */
	private void addPhoto(final Uri uri) {
		final File file = new File(uri.getPath());
		final GrowthRecord record;
		if (selectedIndex == -1)
			record = getTodayRecord(true);
		else
			record = (GrowthRecord) records.get(selectedIndex);
		String[] filenames = record.getPhotoFilenames();
		if (filenames == null)
			filenames = new String[]{file.getName()};
		else {
			final String[] backup = filenames;
			// Copies the old names into an array one longer. For example, [a, b] plus c gives [a,
			// b, c].
			filenames = new String[filenames.length + 1];
			for (int index = 0; index < backup.length; index++)
				filenames[index] = backup[index];
			filenames[backup.length] = file.getName();
		}
		record.setPhotoFilenames(filenames);
		saveRecord(record);
		// A record holds at most three photos, so the third one disables the gallery button.
		pictureButton.setEnabled(filenames.length < 3);
		// The camera button only follows when already enabled, so it stays disabled while a past
		// record is selected.
		if (photoButton.isEnabled())
			photoButton.setEnabled(pictureButton.isEnabled());
	}

	private void addRecord(final GrowthRecord record) {
		// Position 0 is the newest slot, so a new record (always today's) goes to the top.
		records.add(0, record);
		recyclerView.getAdapter().notifyItemInserted(0);
		recyclerView.scrollToPosition(0);
		GrowthDatabase.getInstance().insertRecord(record, succulent);
		resultIntent.putExtra("newRecord", true);
		resultIntent.putExtra("update", true);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_growth_record, menu);
		return true;
	}

	@Override
	protected void onCreate(final Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_growth_record);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new FinishClickListener(this));
		// The caller must pass the succulent as a Parcelable under "data"; if the extra is
		// missing, the calls below that use succulent fail.
		succulent = getIntent().getParcelableExtra("data");
		if (succulent.getGrowthRecords() != null) {
			records = new ArrayList(Arrays.asList(succulent.getGrowthRecords()));
			Collections.reverse(records);
		} else
			records = new ArrayList();
		setTitle(succulent.getName());
		int color = succulent.getColor();
		toolbar.setBackgroundColor(color);
		findViewById(R.id.buttonbar).setBackgroundColor(color);
		Window window = getWindow();
		// 状态栏使用比标题栏略暗的颜色
		int statusColor = 0xFF000000 | Math.max(0, ((color & 0xFF0000) >> 16) - 24 << 16)
				| Math.max(0, ((color & 0xFF00) >> 8) - 24 << 8);
		window.setStatusBarColor(Math.max(0, (color & 0xFF) - 24) | statusColor);
		photoButton = (ImageButton) findViewById(R.id.photo_btn);
		photoButton.setOnClickListener(new OpenCameraClickListener(this));
		pictureButton = (ImageButton) findViewById(R.id.picture_btn);
		pictureButton.setOnClickListener(new OpenGalleryClickListener(this));
		wateringButton = (ImageButton) findViewById(R.id.watering_btn);
		wateringButton.setOnClickListener(new MarkWateredClickListener(this));
		wormButton = (ImageButton) findViewById(R.id.worm_btn);
		wormButton.setOnClickListener(new MarkWormedClickListener(this));
        fertilizeButton = (ImageButton) findViewById(R.id.fertilize_btn);
        fertilizeButton.setOnClickListener(new MarkFertilizedClickListener(this));
        repotButton = (ImageButton) findViewById(R.id.repot_btn);
        repotButton.setOnClickListener(new MarkRepottedClickListener(this));
        descriptionButton = (ImageButton) findViewById(R.id.description_btn);
        descriptionButton.setOnClickListener(new GrowthRecordDescriptionListener(this));
        tapeButton = (ImageButton) findViewById(R.id.tape_btn);
        tapeButton.setOnClickListener(new ShowAudioRecorderClickListener(this));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(manager);
		final GrowthRecordAdapter adapter = new GrowthRecordAdapter(records, R.layout.item_growth_record);
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
		// The popup content is measured once here, so onImageLongPress can center the popup on the
		// touch point using the measured size.
		final View content = LayoutInflater.from(this).inflate(R.layout.item_growth_record_popup_menu, null);
        content.measure(0, 0);
		content.findViewById(R.id.action_edit).setOnClickListener(new EditRecordClickListener(this));
		content.findViewById(R.id.action_delete).setOnClickListener(new GrowthRecordDeleteListener(this));
		popupWindow = new PopupWindow(this);
		popupWindow.setContentView(content);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setIgnoreCheekPress();
		// Sets the initial button states from today's record. It needs the buttons looked up
		// above.
		selectRecord(null);
		resultIntent = new Intent();
	}

	/**
	 * Removes the succulent from the database and deletes its photo folder and files, then
	 * finishes with the "delete" flag set.
	 */
	final void deleteSucculent() {
		GrowthDatabase.getInstance().deleteSucculent(succulent);
		final String root = MainActivity.photoRootDir + succulent.getId();
        final File folder = new File(root);
        if (folder.exists()) {
            for (File file : folder.listFiles())
                file.delete();
            folder.delete();
        }
		resultIntent.putExtra("delete", true);
		finish();
	}

	/**
	 * 获取当天记录
	 *
	 * @param create true 没有记录时主动创建一个
	 *
	 * @return GrowthRecord 或 null
	 */
	GrowthRecord getTodayRecord(final boolean create) {
		// Only the first, newest record is checked, because no earlier record can be from today.
		GrowthRecord record = null;
		if (records.size() > 0) {
			record = (GrowthRecord) records.get(0);
			Calendar item, today = Calendar.getInstance();
			item = Calendar.getInstance();
			item.setTime(record.getTime());
			// Both year and day of year must match. The same day of year in another year is a
			// different day.
			if (item.get(Calendar.YEAR) != today.get(Calendar.YEAR) || item.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR))
				record = null;
		}
		if (record == null && create)
			record = new GrowthRecord();
		return record;
	}

	/**
	 * Each mark method flags today's record, saves it, and disables its own button until the day
	 * changes.
	 */
	final void markWormed() {
		final GrowthRecord record = getTodayRecord(true);
		record.setWormed(true);
		saveRecord(record);
		wormButton.setEnabled(false);
	}

	final void markWatered() {
		final GrowthRecord record = getTodayRecord(true);
		record.setWatered(true);
		saveRecord(record);
		wateringButton.setEnabled(false);
	}

	final void markRepotted() {
		final GrowthRecord record = getTodayRecord(true);
		record.setRepotted(true);
		saveRecord(record);
		repotButton.setEnabled(false);
	}

	final void markFertilized() {
		final GrowthRecord record = getTodayRecord(true);
		record.setFertilized(true);
		saveRecord(record);
		fertilizeButton.setEnabled(false);
	}

    private void printError(final Exception exception) {
        System.out.println(exception);
    }

    @Override
    public boolean onImageDelete(final RecordViewHolder holder, final int index) {
		final GrowthRecord record = holder.getRecord();
		final String[] backup = record.getPhotoFilenames();
		String[] array = new String[backup.length - 1];
		int offset = 0;
		// offset skips over the removed slot. For [a, b, c] with index 1, position 0 takes a, then
		// offset jumps from 1 to 2, so position 1 takes c, giving [a, c].
		for (int position = 0; position < array.length; position++, offset++) {
			if (offset == index)
				offset++;
			array[position] = backup[offset];
		}
		record.setPhotoFilenames(array);
		GrowthDatabase.getInstance().updateRecord(record, succulent);
		new File(MainActivity.photoRootDir + succulent.getId() + "/" + backup[index]).delete();
		// Button states are refreshed only when this record is the selected row, since
		// selectRecord set them from that row.
		if (records.indexOf(record) == selectedIndex) {
			pictureButton.setEnabled(array.length < 3);
			if (record == getTodayRecord(false))
				photoButton.setEnabled(pictureButton.isEnabled());
		}
		resultIntent.putExtra("update", true);
		return true;
	}

	@Override
	public boolean onImageLongPress(final RecordViewHolder holder, final MotionEvent event) {
		final int width = popupWindow.getContentView().getMeasuredWidth();
		final int height = popupWindow.getContentView().getMeasuredHeight();
		// Delete is disabled on the last row, the oldest record.
		popupWindow.getContentView().findViewById(R.id.action_delete).setEnabled(records.indexOf(holder.getRecord()) != records.size() - 1);
		popupWindow.showAtLocation(holder.itemView, Gravity.NO_GRAVITY, (int) event.getRawX() - width / 2, (int) event.getRawY() - height / 2);
		selectedHolder = holder;
		return true;
	}

	/**
	 * Starts the camera screen with request code 1 and a timestamped .jpg output path in the
	 * succulent's photo folder; onActivityResult handles the result.
	 */
	final void openCamera() {
		try {
			final Intent intent = new Intent();
			intent.setClass(getBaseContext(), Camera2Activity.class);
			intent.putExtra("crop", true);
			intent.putExtra("scaleUpIfNeeded", true);
			final String root = MainActivity.photoRootDir + succulent.getId() + "/";
			intent.putExtra("output", Uri.parse(root + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg"));
			startActivityForResult(intent, 1);
		} catch (final Exception exception) {
			printError(exception);
		}
	}

    @Override
    public void onCancelled(final long duration) {
        if (duration != 0) {
            GrowthRecord record;
            if (selectedIndex == -1)
                record = getTodayRecord(false);
            else
                record = (GrowthRecord) records.get(selectedIndex);
            // The fragment has deleted the cancelled file; only a note saved under that name goes with it.
            if (record != null && new File(recordingFragment.getArguments().getString("outputFile")).getName().equals(record.getSoundFilename())) {
                String soundPath = MainActivity.photoRootDir + succulent.getId() + "/" + record.getSoundFilename();
                new File(soundPath).delete();
                record.setSoundFilename(null);
                updateRecord(record);
            }
        }
    }

	/**
	 * Same as openCamera but through the image picker, with request code 2. Both codes end in
	 * addPhoto.
	 */
	final void openGallery() {
		try {
			final Intent intent = new Intent();
			intent.setClass(getBaseContext(), ImageOpenActivity.class);
			intent.setType("image/*");
			intent.putExtra("crop", true);
			intent.putExtra("scaleUpIfNeeded", true);
			final String root = MainActivity.photoRootDir + succulent.getId() + "/";
			intent.putExtra("output", Uri.parse(root + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg"));
			startActivityForResult(intent, 2);
		} catch (final Exception exception) {
			printError(exception);
		}
	}

	@Override
	public void onImageClick(final RecordViewHolder holder, final int index) {
		final Bundle arguments = new Bundle();
		final String root = MainActivity.photoRootDir + succulent.getId() + "/";
		arguments.putString("path", root);
		arguments.putStringArray("filenames", holder.getRecord().getPhotoFilenames());
		arguments.putInt("index", index);
		if (photoFragment == null)
			photoFragment = new ImageViewerFragment();
		photoFragment.setArguments(arguments);
		final FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (getFragmentManager().findFragmentByTag(ImageViewerFragment.class.getName()) == null) {
			transaction.add(R.id.root, photoFragment, ImageViewerFragment.class.getName());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		// Each call pushes a back-stack entry, so Back closes the viewer.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The photo is taken from the returned data URI, not from the "output" extra sent in
			// the request.
			final Uri uri = data.getData();
			if (uri != null) {
				switch (requestCode) {
					case 1:
					case 2:
						addPhoto(uri);
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void finish() {
		// Deletion wins over the other flags. The result code is RESULT_OK whether or not anything
		// changed.
		if (resultIntent.getBooleanExtra("delete", false))
			resultIntent.putExtra("data", succulent);
		else if (resultIntent.getBooleanExtra("update", false)) {
			// Restores oldest-first order before storing the records on the succulent, undoing the
			// reverse done in onCreate.
			Collections.reverse(records);
			succulent.setGrowthRecords((GrowthRecord[]) records.toArray(new GrowthRecord[records.size()]));
			resultIntent.putExtra("data", succulent);
		} else if (resultIntent.getBooleanExtra("rename", false))
			resultIntent.putExtra("data", succulent);
		setResult(RESULT_OK, resultIntent);
		super.finish();
	}

	/**
	 * An empty description with no selection returns early, so no empty record is created for
	 * today. With a row selected, an empty string still replaces its text.
	 */
	void updateDescription(final String description) {
		GrowthRecord record = null;
		if (selectedIndex == -1) {
			if (description.isEmpty())
				return;
			record = getTodayRecord(true);
		} else
			record = (GrowthRecord) records.get(selectedIndex);
		// Unchanged text causes no save, so the "update" flag is not set.
		if (!description.equals(record.getDescription())) {
			record.setDescription(description);
			saveRecord(record);
		}
	}

	void renameSucculent(final String name) {
		succulent.setName(name);
		setTitle(name);
		GrowthDatabase.getInstance().updateSucculent(succulent);
		resultIntent.putExtra("rename", true);
	}

	/**
	 * A record missing from the list is a new one from getTodayRecord(true) and is inserted; any
	 * other record is updated in place.
	 */
	private void saveRecord(final GrowthRecord record) {
        if (records.indexOf(record) == -1)
            addRecord(record);
        else
            updateRecord(record);
	}

	final void showAudioRecorder() {
		// Stops any playing sound through the completion listener before recording starts.
		if (mediaPlayer != null)
			completionListener.onCompletion(mediaPlayer);
		final Bundle arguments = new Bundle();
		final String root = MainActivity.photoRootDir + succulent.getId() + "/";
		// The file name uses a timestamp to the second, and onStopped and onCancelled read it back
		// from the fragment's arguments.
		final String outputFile = root + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".m4a";
		arguments.putString("outputFile", outputFile);
		arguments.putInt("outputFormat", MediaRecorder.OutputFormat.MPEG_4);
		if (recordingFragment == null) {
			recordingFragment = new AudioRecorderFragment();
		}
		recordingFragment.setListener(this);
		recordingFragment.setArguments(arguments);
		final FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (getFragmentManager().findFragmentByTag(AudioRecorderFragment.class.getName()) == null) {
			transaction.add(R.id.root, recordingFragment, AudioRecorderFragment.class.getName());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Passing null, or a record not in the list, clears the selection.
	 */
	void selectRecord(final GrowthRecord record) {
		int index = records.indexOf(record);
		// Takes the selection styling, decoration and touch/scroll listeners off the previous row
		// before another one gets them.
		if (selectedIndex != -1) {
			((RecordViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex)).setSelectionMode(false, false);
			recyclerView.removeItemDecoration(selectionDecoration);
			recyclerView.removeOnItemTouchListener(selectionTouchListener);
			recyclerView.setOnScrollListener(null);
		}
		selectedIndex = index;
		GrowthRecord selectedRecord = record;
		if (selectedIndex != -1) {
			// Scrolls first so the row's holder is laid out before
			// findViewHolderForAdapterPosition is called. The second flag tells the holder whether
			// it is the oldest row.
			recyclerView.scrollToPosition(selectedIndex);
			((RecordViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex)).setSelectionMode(true, index == records.size() - 1);
			recyclerView.addItemDecoration(selectionDecoration);
			recyclerView.addOnItemTouchListener(selectionTouchListener);
			recyclerView.setOnScrollListener(scrollListener);
		} else {
			selectedRecord = getTodayRecord(false);
			// Without a selection or a record for today, every action is allowed, because it will
			// create today's record.
			if (selectedRecord == null) {
                photoButton.setEnabled(true);
                pictureButton.setEnabled(true);
                wateringButton.setEnabled(true);
                wormButton.setEnabled(true);
				fertilizeButton.setEnabled(true);
				repotButton.setEnabled(true);
				return;
            }
		}
		// Care marks and the camera apply only to today's record. For a past record they are all
		// disabled.
		if (selectedIndex == -1 || selectedRecord == getTodayRecord(false)) {
			photoButton.setEnabled(selectedRecord.getPhotoFilenames() == null || selectedRecord.getPhotoFilenames().length < 3);
			wateringButton.setEnabled(!selectedRecord.isWatered());
			wormButton.setEnabled(!selectedRecord.isWormed());
			fertilizeButton.setEnabled(!selectedRecord.isFertilized());
			repotButton.setEnabled(!selectedRecord.isRepotted());
		} else {
			photoButton.setEnabled(false);
			wateringButton.setEnabled(false);
			wormButton.setEnabled(false);
			fertilizeButton.setEnabled(false);
			repotButton.setEnabled(false);
		}
		// The gallery button follows the three-photo limit for any record, past or present.
		pictureButton.setEnabled(selectedRecord.getPhotoFilenames() == null || selectedRecord.getPhotoFilenames().length < 3);
	}

	@Override
	public void onStopped(final boolean success, final long duration) {
        System.out.println("onAudioRecordingFinish>" + success + ">" + duration);
		// Recordings shorter than 2 units of duration, or failed ones, are dropped without
		// touching any record.
		if (success && duration >= 2) {
			final GrowthRecord record;
			if (selectedIndex == -1)
				record = getTodayRecord(true);
			else
				record = (GrowthRecord) records.get(selectedIndex);
			// Each record keeps a single sound. The old file is deleted before the new name
			// replaces it.
			if (record.getSoundFilename() != null) {
				final String soundPath = MainActivity.photoRootDir + succulent.getId() + "/" + record.getSoundFilename();
				new File(soundPath).delete();
			}
			String filename = recordingFragment.getArguments().getString("outputFile");
			filename = new File(filename).getName();
			record.setSoundFilename(filename);
			saveRecord(record);
		}
	}

	@Override
	public void onStop() {
		// Stops and releases playback when the screen is no longer visible.
		if (mediaPlayer != null)
			completionListener.onCompletion(mediaPlayer);
		super.onStop();
	}

	private void updateRecord(final GrowthRecord record) {
		// A record that is not in the list is ignored, so no database write happens for it.
		final int index = records.indexOf(record);
		if (index != -1) {
			recyclerView.getAdapter().notifyItemChanged(index);
			recyclerView.scrollToPosition(index);
			GrowthDatabase.getInstance().updateRecord(record, succulent);
			resultIntent.putExtra("update", true);
		}
	}

	final void deleteRecord(final GrowthRecord record) {
		final int index = records.indexOf(record);
		// Removes the row, its database entry, and all its photo and sound files.
		if (index != -1) {
			// Clears the selection before removal if the selected row goes, and moves selectedIndex
			// up with a selected row below it, so it never points at a shifted row.
			if (selectedIndex == index)
				selectRecord(null);
			records.remove(index);
			if (selectedIndex > index)
				selectedIndex--;
			recyclerView.getAdapter().notifyItemRemoved(index);
			GrowthDatabase.getInstance().deleteRecord(record, succulent);
			final String root = MainActivity.photoRootDir + succulent.getId() + "/";
			String[] filenames = record.getPhotoFilenames();
			if (filenames != null) {
				for (String filename : filenames)
					new File(root + filename).delete();
			}
			String filename = record.getSoundFilename();
			if (filename != null)
				new File(root + filename).delete();
			// Removing row 0 may remove today's record, so the button states are recomputed.
			if (index == 0)
				selectRecord(null);
			resultIntent.putExtra("update", true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
        System.out.println("onOptionsItemSelected");
		switch (menuItem.getItemId()) {
			case R.id.action_delete:
				new AlertDialogBuilder(this, 1).setMessage(Html.fromHtml(MessageFormat.format(getResources().getString(R.string.action_delete_message), succulent.getName())))
						.setPositiveButton(Html.fromHtml(getResources().getString(R.string.action_delete_confirm)), getResources().getColor(R.color.action_delete), new DeleteSucculentConfirmListener(this)).setNegativeButton(R.string.action_cancel, null).show();
				break;
			case R.id.action_rename:
				final EditText text = new EditText(this);
				text.setLines(1);
				text.setSingleLine();
				// Succulent names are limited to 10 characters.
				text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				new AlertDialogBuilder(this).setCustomView(text).setTitle(R.string.action_rename_title).setPositiveButton(R.string.action_confirm, getResources().getColor(R.color.action_confirm), new RenameSucculentConfirmListener(this, text)).setNegativeButton(R.string.action_cancel, null).show();
		}
		return true;
	}

	@Override
	public void toggleSound(final RecordViewHolder holder) {
		if (playingHolder != null) {
			final RecordViewHolder previous = playingHolder;
			playingHolder.setSoundPlaying(false);
			playingHolder = null;
			mediaPlayer.stop();
			mediaPlayer.reset();
			if (previous == holder) {
				mediaPlayer.release();
				mediaPlayer = null;
				return;
			}
		} else {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(completionListener);
		}
		final String root = MainActivity.photoRootDir + succulent.getId() + "/";
		String filename = holder.getRecord().getSoundFilename();
		try {
			mediaPlayer.setDataSource(root + filename);
			mediaPlayer.prepare();
			mediaPlayer.start();
			holder.setSoundPlaying(true);
			playingHolder = holder;
		} catch (final IOException exception) {
			// If the file can't be opened, the player is released and the row is not marked as
			// playing.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
