/*
 * Holds one image cell's ImageView and sends clicks on the whole item view to the listener set by
 * its adapter.
 */
package quaterix.growth;

import android.view.View;
import android.widget.ImageView;

import quaterix.growth.succulent.R;

public class ImageViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView imageView;
    ItemClickListener listener;
    
    public ImageViewHolder(View img) {
        super(img);
        imageView = (ImageView)img.findViewById(R.id.image_view);

        img.setOnClickListener(this);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving before any listener is set are dropped.
        if (listener != null) {
            // Dispatch waits 200 ms in an ItemClickRunnable, which reads listener when it runs,
            // not when the click happened.
            v.postDelayed(new ItemClickRunnable(this), 200);
        }
    }
}
