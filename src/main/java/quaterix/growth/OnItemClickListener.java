/*
 * Callback for an item click, given the clicked item's view holder.
 */
package quaterix.growth;

public interface OnItemClickListener {
    void onItemClick(ItemViewHolder itemViewHolder);
}
