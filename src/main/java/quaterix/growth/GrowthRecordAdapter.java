/*
 * Adapts a list of GrowthRecord items to RecyclerView rows, each a RecordViewHolder inflated from
 * a given layout. Binding fills the holder from its record and colors the date from the plant in
 * the activity intent. It then loads each photo into the image view the holder created for it.
 * Decoded photos are kept in bitmapCache, keyed by full path. Photos no larger than 320 pixels on
 * their longer side are decoded on the main thread; bigger ones are decoded by BitmapLoadTask,
 * which writes into the same cache.
 */
package quaterix.growth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import quaterix.growth.entity.GrowthRecord;
import quaterix.growth.entity.Succulent;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrowthRecordAdapter extends RecyclerView.Adapter {
    private int layoutResId;
    private RecordActionListener listener;
    private List records;
    /**
     * Package-private so BitmapLoadTask can add its results; a background decode that failed
     * leaves a null entry here.
     */
    Map bitmapCache;

    public GrowthRecordAdapter(List records, int layoutResId) {
        this.records = records;
        this.layoutResId = layoutResId;
        bitmapCache = new HashMap();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecordViewHolder) holder, position);
    }

    /**
     * holder.bind runs before the photo loop because it creates the image views; the loop takes
     * child i of imageList for photo i.
     */
    public void bindViewHolder(RecordViewHolder holder, int position) {
        GrowthRecord record = (GrowthRecord) records.get(position);
        // The listener is handed over on every bind, so one set after the holders exist still
        // reaches them.
        holder.setListener(listener);
        Activity activity = (Activity) holder.itemView.getContext();
        // The Succulent in the activity's "data" extra supplies both the date color and the id of
        // the photo folder.
        Succulent data = activity.getIntent().getParcelableExtra("data");
        holder.setDateColor(data.getColor());
        holder.bind(record);
        String[] photos = record.getPhotoFilenames();
        if (photos != null) {
            for (int i = 0; i < photos.length; i++) {
                ImageView imageView = (ImageView) holder.imageList.getChildAt(i);
                try {
                    // Photo paths are photoRootDir, then the plant id, a slash and the file name.
                    String photoFilename = MainActivity.photoRootDir + data.getId() + "/" + photos[i];
                    // The tag holds the path the view shows or is loading; binding the same row
                    // again skips the reload.
                    if (!photoFilename.equals(imageView.getTag())) {
                        imageView.setTag(photoFilename);
                        if (bitmapCache.containsKey(photoFilename)) {
                            imageView.setImageBitmap((Bitmap) bitmapCache.get(photoFilename));
                        } else {
                            // This first pass reads only the width and height, without pixels, so
                            // the larger side can choose the load path, e.g. 4000x3000 gives 4000.
                            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                            boundsOptions.inJustDecodeBounds = true;
                            FileInputStream boundsStream = new FileInputStream(photoFilename);
                            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
                            boundsStream.close();
                            int maxSize = Math.max(boundsOptions.outWidth, boundsOptions.outHeight);
                            // Small photos are decoded at full size right here and cached.
                            if (maxSize <= 320) {
                                FileInputStream imageStream = new FileInputStream(photoFilename);
                                Bitmap image = BitmapFactory.decodeStream(imageStream);
                                imageStream.close();
                                this.bitmapCache.put(photoFilename, image);
                                imageView.setImageBitmap(image);
                            } else {
                                // large images are downsampled in the background
                                imageView.setImageBitmap(null);
                                // maxSize lets the task compute its sample factor, and the tag set
                                // above lets it skip showing its result if this view is reused
                                // first.
                                new BitmapLoadTask(this, maxSize, photoFilename, imageView).execute(new String[]{photoFilename});
                            }
                        }
                    }
                } catch (IOException e) {
                    // An unreadable photo leaves the view empty and untagged, so the next bind tries again.
                    imageView.setTag(null);
                    imageView.setImageBitmap(null);
                }
            }
        }
    }

    public void setListener(RecordActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each row is a fresh inflation of layoutResId, not attached to the parent; RecyclerView
     * attaches it.
     */
    public RecordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }
}
