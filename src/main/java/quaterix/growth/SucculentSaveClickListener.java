/*
 * Confirm handler that creates a new succulent from picked photos grouped by date. It inserts the
 * Succulent before building the photo folder path, which uses succulent.getId(), then walks the
 * dates in ascending string order, copies up to three photos per date into that folder under
 * MainActivity.photoRootDir, and inserts one GrowthRecord for each date with at least one copied
 * file. Finally it attaches the records, puts the succulent first in the activity's list and
 * refreshes the list and the batch buttons.
 */
package quaterix.growth;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import quaterix.growth.database.GrowthDatabase;
import quaterix.growth.entity.GrowthRecord;
import quaterix.growth.entity.Succulent;
import quaterix.growth.provider.Image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

class SucculentSaveClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final EditText nameInput;
    /**
     * Keys are date strings that dateFormat can parse; values are ArrayLists of Image.
     */
    final HashMap photosByDate;
    final DateFormat dateFormat;

    SucculentSaveClickListener(MainActivity activity, EditText nameInput, HashMap photosByDate, DateFormat dateFormat) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.photosByDate = photosByDate;
        this.dateFormat = dateFormat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString().trim();
        // A blank or whitespace-only name creates nothing.
        if (!name .isEmpty()) {
            Succulent succulent = new Succulent();
            succulent.setName(name);
            succulent.setColor(activity.colorPalette.findColor(name));
            succulent.setOriginTime(new Date());

            ArrayList<GrowthRecord> records = new ArrayList<>();
            GrowthDatabase.getInstance().insertSucculent(succulent);
            String path = MainActivity.photoRootDir + succulent.getId() + "/";
            // Strings sort by character, which is chronological only when dateFormat's text orders
            // that way, as a year-month-day pattern does.
            TreeSet<String> dates = new TreeSet<>(photosByDate.keySet());
            try {
                for (String datestr : dates) {
                    // A date that fails to parse ends the whole loop through the outer catch;
                    // records made for earlier dates are kept and later dates are skipped.
                    Date time = dateFormat.parse(datestr);
                    ArrayList<Image> photos = (ArrayList<Image>) photosByDate.get(datestr);
                    ArrayList<String> names = new ArrayList<>();
                    SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
                    // Copy at most three photos per date
                    for (int i = 0; i < photos.size() && i < 3; i++) {
                        Image image = (Image) photos.get(i);
                        // Name is the yyyyMMdd_HHmm text of the date plus '0' and the index, so
                        // the three files of one date end in 00, 01 and 02.
                        String fileName = nameFormat.format(time) + '0' + i;
                        File outFile = new File(path + fileName);
                        // Called for every photo; creating folders that already exist does no
                        // harm.
                        outFile.getParentFile().mkdirs();
                        FileOutputStream outStream = null;
                        FileInputStream inStream = null;
                        try {
                            inStream = new FileInputStream(Uri.parse(image.getUri()).getPath());
                            outStream = new FileOutputStream(outFile);
                            byte[] data = new byte[4096];
                            int count;
                            while ((count = inStream.read(data)) != -1) {
                                outStream.write(data, 0, count);
                            }
                            // Added only after the whole file was copied, so a failed copy is left
                            // out of the record.
                            names.add(fileName);
                        } catch (IOException e) {
                        } finally {
                            try {
                                if (outStream != null) {
                                    outStream.close();
                                }
                                if (inStream != null) {
                                    inStream.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                    // A date whose copies all failed gets no record.
                    if (names.size() > 0) {
                        GrowthRecord record = new GrowthRecord();
                        record.setTime(time);
                        record.setPhotoFilenames((String[])names.toArray(new String[0]));
                        GrowthDatabase.getInstance().insertRecord(record, succulent);
                        records.add(record);
                    }
                }
            } catch (ParseException e) {
            }
            succulent.setGrowthRecords((GrowthRecord[]) records.toArray(new GrowthRecord[0]));
            // Inserting at index 0 and notifying position 0 keeps the adapter in step with the
            // list, and the scroll brings the new item into view.
            activity.succulents.add(0, succulent);
            activity.recyclerView.getAdapter().notifyItemInserted(0);
            activity.recyclerView.scrollToPosition(0);
            activity.updateBatchButtons();
        }
    }
}
