/*
 * Callback that receives the ImageViewHolder of a clicked image cell, called by ImageViewHolder
 * through a delayed ItemClickRunnable.
 */
package quaterix.growth;

public interface ItemClickListener {
    void onItemClick(ImageViewHolder vh);
}
