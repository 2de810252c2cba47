package quaterix.growth;

import android.graphics.Bitmap;

import quaterix.growth.task.ImageLoadTask;

/**
 * Loads one image at up to maxSize in the background and stores it in the adapter cache.
 */
class ImageThumbnailTask extends ImageLoadTask {
    final ImageAdapter adapter;
    final int position;
    final ImageViewHolder holder;

    /**
     *
     * @param maxSize Max image size to load
     * @param position Adapter position of the image
     * @param holder View holder to show the image in
     */
    ImageThumbnailTask(ImageAdapter adapter, int maxSize, int position, ImageViewHolder holder) {
        super(maxSize);
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    protected void applyBitmap(Bitmap bitmap) {
        // Save bitmap in image array
        if (adapter.images.size() > position && adapter.images.get(position).equals(getImage())) {
            adapter.thumbnails[position] = bitmap;
            // The holder may have been rebound in the meantime. Update the view only while
            // holder.getAdapterPosition() still matches this task's position.
            if (holder.getAdapterPosition() == position) {
                holder.imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        applyBitmap((Bitmap) o);
    }
}
