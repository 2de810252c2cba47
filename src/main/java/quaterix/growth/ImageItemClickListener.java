package quaterix.growth;

class ImageItemClickListener implements ItemClickListener {
    final ImageOpenActivity activity;

    ImageItemClickListener(ImageOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(ImageViewHolder holder) {
        // Looks up the Image by holder.getAdapterPosition() in the current imageAdapter list.
        activity.onImageClicked(activity.imageAdapter.getImage(holder.getAdapterPosition()));
    }
}
