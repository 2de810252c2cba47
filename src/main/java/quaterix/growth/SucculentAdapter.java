/*
 * Binds a list of Succulent objects to card holders built from the given layout and shows each
 * one's latest photo. Photos whose longer side is at most 320 pixels are decoded during binding on
 * the calling thread, and larger ones by a ScaledBitmapTask in the background. Both paths store
 * the result in bitmapCache keyed by file path. The photo view's tag records the path it shows or
 * is waiting for, so rebinding the same path does no work and a late task result for a recycled
 * view is dropped.
 */
package quaterix.growth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quaterix.growth.entity.Succulent;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SucculentAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is held by reference, so its contents are what getItemCount and binding
     * read.
     */
    private List succulents;

    private int itemLayoutRes;

    private SucculentClickListener listener;

    /**
     * Maps a file path to its decoded bitmap; written here and by ScaledBitmapTask.
     */
    Map bitmapCache;

    public SucculentAdapter(List succulents, int itemLayoutRes) {
        this.succulents = succulents;
        this.itemLayoutRes = itemLayoutRes;
        bitmapCache = new HashMap();
    }

    @Override
    public int getItemCount() {
        return succulents.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypes) {
        return createHolder(parent, viewTypes);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSucculent((SucculentViewHolder) holder, position);
    }

    public void bindSucculent(SucculentViewHolder holder, int position) {
        Succulent succulent = (Succulent) succulents.get(position);
        holder.bindSucculent(succulent);
        // The holder gets the adapter's current listener on every bind, so a listener set later
        // reaches holders as they are rebound.
        holder.setListener(listener);
        String photo = succulent.getLastPhotoFilename();
        if (null == photo) {
            holder.photoView.setImageBitmap(null);
        } else {
            try {
                // 设置预览图片
                String path = MainActivity.photoRootDir + succulent.getId() + "/" + photo;
                // A view whose tag already equals this path is showing that photo or has a task
                // loading it, so nothing is redone.
                if (!path.equals(holder.photoView.getTag())) {
                    holder.photoView.setTag(path);
                    if (bitmapCache.containsKey(path)) {
                        holder.photoView.setImageBitmap((Bitmap) bitmapCache.get(path));
                    } else {
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        // Only the dimensions are read here; no pixels are decoded.
                        o.inJustDecodeBounds = true;
                        FileInputStream in = new FileInputStream(path);
                        BitmapFactory.decodeStream(in, null, o);
                        in.close();
                        // longerSide holds the longer side in pixels, e.g. 1280 for a 1280x720
                        // photo.
                        int longerSide = Math.max(o.outWidth, o.outHeight);
                        if (longerSide <= 320) {
                            in = new FileInputStream(path);
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            in.close();
                            bitmapCache.put(path, bitmap);
                            holder.photoView.setImageBitmap(bitmap);
                        } else {
                            // The view is cleared first so that a recycled card does not show
                            // another succulent's photo while the task runs; a 1280-pixel photo,
                            // for example, decodes with a sample size of 4.
                            holder.photoView.setImageBitmap(null);
                            new ScaledBitmapTask(this, longerSide, path, holder).execute(path);
                        }
                    }
                }
            } catch (IOException e) {
                // The file cannot be read: the card shows no photo rather than the last one.
                holder.photoView.setImageBitmap(null);
            }
        }
    }

    public void setListener(SucculentClickListener l) {
        this.listener = l;
    }

    public SucculentViewHolder createHolder(ViewGroup parent, int viewTypes) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        return new SucculentViewHolder(layout);
    }
}
