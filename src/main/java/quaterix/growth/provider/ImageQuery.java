/*
 * Reads image rows from the Android media store into Image objects, newest first, and attaches
 * each image's mini thumbnail. The caller's query runs first, always sorted by date_added
 * descending. Before any row is read, queryThumbnails loads every mini thumbnail into a map keyed
 * by image id, so each row finds its thumbnail with one map lookup instead of one query per image.
 * Both methods close their cursor in a finally block and return an empty collection when the
 * resolver gives no cursor.
 */
package quaterix.growth.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads images from the media provider.
 */
public class ImageQuery {
    /**
     * The external-storage image table, which callers can pass as the uri argument of query.
     */
    public static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Returns the matching images, most recently added first. The list is empty when the provider
     * gives no cursor, and it may be changed by the caller. A null projection reads every column;
     * columns left out of a projection leave the matching fields empty.
     */
    public static List<Image> query(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs) {
        List<Image> images = new ArrayList<Image>();
        // The sort order is fixed here, so a caller cannot choose another order.
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return images;
        }
        try {
            // This call sits inside the try, so the image cursor is still closed if the thumbnail
            // query throws.
            Map<Long, Thumbnail> thumbnails = queryThumbnails(resolver);
            // getColumnIndex returns -1 for a column missing from the projection; each field below
            // checks for -1 and falls back to 0 or null.
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
            int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
            int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                long id = idColumn == -1 ? 0 : cursor.getLong(idColumn);
                String data = dataColumn == -1 ? null : cursor.getString(dataColumn);
                // date_taken is in milliseconds, date_added in seconds.
                Date date = null;
                // date_taken wins when present. Otherwise date_added is scaled from seconds, so
                // 1500 becomes 1500000 ms. When neither column is present, the date stays null.
                if (dateTakenColumn != -1 && !cursor.isNull(dateTakenColumn)) {
                    date = new Date(cursor.getLong(dateTakenColumn));
                } else if (dateAddedColumn != -1 && !cursor.isNull(dateAddedColumn)) {
                    date = new Date(cursor.getLong(dateAddedColumn) * 1000);
                }
                images.add(new Image(id,
                        data == null ? null : Uri.fromFile(new File(data)).toString(),
                        nameColumn == -1 ? null : cursor.getString(nameColumn),
                        date,
                        widthColumn == -1 ? 0 : cursor.getInt(widthColumn),
                        heightColumn == -1 ? 0 : cursor.getInt(heightColumn),
                        bucketColumn == -1 ? null : cursor.getString(bucketColumn),
                        thumbnails.get(id)));
            }
        } finally {
            cursor.close();
        }
        return images;
    }

    /**
     * Maps image ids to their mini thumbnails; empty when the provider has none.
     */
    private static Map<Long, Thumbnail> queryThumbnails(ContentResolver resolver) {
        Map<Long, Thumbnail> thumbnails = new HashMap<Long, Thumbnail>();
        // Only rows of the mini kind are read, with no sort order. When one image has several such
        // rows, the last one read replaces the earlier ones in the map.
        Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                MediaStore.Images.Thumbnails.KIND + " = " + MediaStore.Images.Thumbnails.MINI_KIND, null, null);
        if (cursor == null) {
            return thumbnails;
        }
        try {
            while (cursor.moveToNext()) {
                // Indexes 0 and 1 follow the projection order: image id, then file path.
                String data = cursor.getString(1);
                // Rows without a path are skipped, so their images get no thumbnail.
                if (data != null) {
                    thumbnails.put(cursor.getLong(0), new Thumbnail(Uri.fromFile(new File(data)).toString()));
                }
            }
        } finally {
            cursor.close();
        }
        return thumbnails;
    }
}
