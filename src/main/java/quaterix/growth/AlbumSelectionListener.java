package quaterix.growth;

class AlbumSelectionListener implements OnItemClickListener {
    final AlbumAdapter adapter;

    AlbumSelectionListener(AlbumAdapter paramAlbumAdapter)
    {
        this.adapter = paramAlbumAdapter;
    }

    /**
     * Selects the position only when it changes, then forwards the click to the adapter's external
     * listener, if any.
     */
    public void onItemClick(ItemViewHolder view)
    {
        int i = view.getAdapterPosition();
        if (i != this.adapter.selectedIndex) {
            this.adapter.selectPosition(i);
        }
        if (this.adapter.itemClickListener != null) {
            this.adapter.itemClickListener.onItemClick(view);
        }
    }
}
