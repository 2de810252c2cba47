/*
 * Holds the views of one succulent card and passes its clicks to a SucculentClickListener.
 * bindSucculent colors the card, sets the title, and enables the photo and watering buttons from
 * today's growth record. onClick sends photo, watering and card clicks to the listener.
 */
package quaterix.growth;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import quaterix.growth.entity.GrowthRecord;
import quaterix.growth.entity.Succulent;
import quaterix.growth.succulent.R;

public class SucculentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Succulent succulent;

    TextView titleText;
    ImageButton photoButton;
    ImageButton wateringButton;
    ImageView photoView;

    private SucculentClickListener listener;

    public SucculentViewHolder(View itemView) {
        super(itemView);

        titleText = (TextView) itemView.findViewById(R.id.title_txt);
        photoButton = (ImageButton) itemView.findViewById(R.id.photo_btn);
        photoButton.setOnClickListener(this);
        wateringButton = (ImageButton) itemView.findViewById(R.id.watering_btn);
        wateringButton.setOnClickListener(this);
        photoView = (ImageView) itemView.findViewById(R.id.image_view);

        itemView.setOnClickListener(this);
    }

    public void setListener(SucculentClickListener listener) {
        this.listener = listener;
    }

    public void bindSucculent(Succulent succulent) {
        this.succulent = succulent;
        // color
        CardView cardView = (CardView) this.itemView;
        cardView.setCardBackgroundColor(succulent.getColor());
        // title
        titleText.setText(succulent.getName());
        // status
        GrowthRecord record = succulent.getTodayGrowthRecord();
        // The photo button is enabled only while today's record has no photo list, and watering
        // only while the record is not watered. With no record for today, both are enabled.
        if (null != record) {
            photoButton.setEnabled(record.getPhotoFilenames() == null);
            wateringButton.setEnabled(!record.isWatered());
        } else {
            photoButton.setEnabled(true);
            wateringButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are ignored.
        if (null != listener) {
            if (v == photoButton) {
                // A true result disables the button so the same action cannot be triggered twice;
                // a false result leaves it enabled.
                if (listener.onPhotoClick(this)) photoButton.setEnabled(false);
            } else if (v == wateringButton) {
                if (listener.onWaterClick(this)) wateringButton.setEnabled(false);
            } else {
                // Any other view routed here is the card itself.
                listener.onItemClick(this);
            }
        }
    }

    public Succulent getSucculent() {
        return succulent;
    }
}
