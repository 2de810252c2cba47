/*
 * Deferred click posted by ImageViewHolder.onClick; run reads holder.listener at that moment and
 * calls it with the holder.
 */
package quaterix.growth;

class ItemClickRunnable implements Runnable {
    final ImageViewHolder holder;

    ItemClickRunnable(ImageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.listener.onItemClick(holder);
    }
}
