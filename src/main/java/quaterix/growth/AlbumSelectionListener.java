/*
 * Moves the adapter's selection to a tapped row, then passes the tap on to the adapter's own
 * listener, if one is set.
 */
package quaterix.growth;

class AlbumSelectionListener implements OnItemClickListener {
    final AlbumAdapter adapter;

    AlbumSelectionListener(AlbumAdapter adapter)
    {
        this.adapter = adapter;
    }

    public void onItemClick(ItemViewHolder holder)
    {
        int position = holder.getAdapterPosition();
        // Tapping the row that is already selected skips reselection.
        if (position != this.adapter.selectedIndex) {
            this.adapter.selectPosition(position);
        }
        if (this.adapter.itemClickListener != null) {
            this.adapter.itemClickListener.onItemClick(holder);
        }
    }
}
