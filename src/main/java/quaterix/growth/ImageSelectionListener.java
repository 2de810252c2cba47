/*
 * Click handler put on every ImageAdapter holder: in multi-select mode it toggles the clicked
 * position in selectedPositions and rebinds that row, and in every mode it then passes the click
 * to the adapter's itemClickListener if one is set.
 */
package quaterix.growth;

class ImageSelectionListener implements ItemClickListener {
    final ImageAdapter adapter;

    ImageSelectionListener(ImageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(ImageViewHolder vh) {
        if (adapter.multiSelect) {
            int position = vh.getAdapterPosition();
            int index = adapter.selectedPositions.indexOf(Integer.valueOf(position));
            if (index == -1) {
                adapter.selectedPositions.add(Integer.valueOf(position));
            } else {
                // Removes by the int index found above, not by the Integer value.
                adapter.selectedPositions.remove(index);
            }
            adapter.notifyItemChanged(position);
        }
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(vh);
        }
    }
}
