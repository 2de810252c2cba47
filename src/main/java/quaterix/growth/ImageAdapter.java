/*
 * RecyclerView adapter for a grid of Image entries with cached thumbnails and optional
 * multi-selection. bindImage fills the thumbnails cache in up to three steps: the provider
 * thumbnail file, then the original when it fits in 320×320, and otherwise an ImageThumbnailTask
 * limited to 320 that writes its result back into thumbnails. Selected rows are kept as positions
 * in selectedPositions, toggled by ImageSelectionListener in multi-select mode and replaced as a
 * whole by selectImages; setImages resets both the cache and the selection.
 */
package quaterix.growth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quaterix.growth.provider.Image;
import quaterix.growth.provider.Thumbnail;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends android.support.v7.widget.RecyclerView.Adapter {
    private int layoutResId;
    private ItemClickListener selectionListener = new ImageSelectionListener(this);

    List images;
    /**
     * One slot per entry of images; null means not loaded yet or a failed attempt, so the row is
     * tried again on its next bind.
     */
    Bitmap[] thumbnails;
    ItemClickListener itemClickListener;
    boolean multiSelect;
    /**
     * Holds Integer positions; lookups use indexOf(Integer.valueOf(p)) so they compare by value,
     * and removal goes by the index that lookup returns.
     */
    List selectedPositions;

    public ImageAdapter(List images, int layoutResId, boolean multiSelect) {
        this.images = images;
        this.thumbnails = new Bitmap[images.size()];
        this.layoutResId = layoutResId;
        this.multiSelect = multiSelect;
        this.selectedPositions = new ArrayList();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int position) {
        ImageViewHolder holder = (ImageViewHolder) viewHolder;
        bindImage(holder, position);
    }

    public void bindImage(ImageViewHolder holder, int position) {
        Image image = (Image)images.get(position);
        Bitmap thumbnail = thumbnails[position];
        if (thumbnail == null) {
            try {
                Thumbnail t = image.getThumbnail();
                if (t != null) {
                    Uri uri = Uri.parse(t.getUri());
                    FileInputStream stream = new FileInputStream(uri.getPath());
                    thumbnail = BitmapFactory.decodeStream(stream);
                    stream.close();
                    // Cached even when decoding returned null; the null is caught by the check
                    // below.
                    thumbnails[position] = thumbnail;
                }
            } catch (IOException e) {
                // Ignore thumbnail read failure
            }
            // Reached when the image has no provider thumbnail, reading it failed or it decoded to
            // null.
            if (thumbnail == null) {
                try {
                    Uri uri = Uri.parse(image.getUri());
                    FileInputStream stream = new FileInputStream(uri.getPath());
                    // A 300×200 original is decoded here as is, while a 640×480 one is left to the
                    // background task; the stream is opened and closed either way.
                    if (image.getWidth() <= 320 && image.getHeight() <= 320) {
                        thumbnail = BitmapFactory.decodeStream(stream);
                        thumbnails[position] = thumbnail;
                    }
                    stream.close();
                } catch (IOException e) {
                    // Ignore open file failure
                }
            }
        }
        if (thumbnail != null) {
            holder.imageView.setImageBitmap(thumbnail);
        } else {
            // Clears the recycled holder's old bitmap while the task runs.
            holder.imageView.setImageBitmap(null);
            // A new task is started on every bind that finds the slot empty, so binding the same
            // row twice before the first task ends starts two.
            ImageThumbnailTask task = new ImageThumbnailTask(this, 320, position, holder);
            task.execute(image);
        }
        // Set on every bind so a recycled view shows only this position's selection state.
        holder.itemView.setSelected(selectedPositions.indexOf(Integer.valueOf(position)) != -1);
        holder.setListener(selectionListener);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void setImages(List images) {
        this.images = images;
        thumbnails = new Bitmap[images.size()];
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Images are matched by equals through indexOf and those not in the list are skipped; an Image
     * given twice adds its position twice.
     */
    public void selectImages(Image[] images) {
        selectedPositions.clear();
        for (int i = 0; i < images.length; i++) {
            int position = this.images.indexOf(images[i]);
            if (position != -1) {
                selectedPositions.add(Integer.valueOf(position));
            }
        }
        notifyDataSetChanged();
    }

    public ImageViewHolder createHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        return viewHolder;
    }

    public Image getImage(int position) {
        return (Image) images.get(position);
    }
}
