/*
 * Handles a click on an album row by closing the activity's drawer and showing the album named at
 * the holder's current adapter position, which may be null.
 */
package quaterix.growth;

class AlbumItemClickListener implements OnItemClickListener {
    final ImageOpenActivity activity;

    AlbumItemClickListener(ImageOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(ItemViewHolder vh) {
        activity.drawerLayout.closeDrawer(activity.drawerGravity);
        activity.showAlbum(activity.albumAdapter.getAlbumName(vh.getAdapterPosition()));
    }
}
