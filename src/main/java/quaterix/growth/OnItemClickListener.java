package quaterix.growth;

/**
 * Receives the clicked holder, so its position and views can be read.
 */
public abstract interface OnItemClickListener {
    public abstract void onItemClick(ItemViewHolder itemViewHolder);
}
