/*
 * Holds the views of one growth record row and fills them from a GrowthRecord: the date, days
 * since it, up to four care icons, a row of photos, the description and a sound icon. Clicks and
 * long presses go to a RecordActionListener that the adapter sets before each bind. In selection
 * mode each photo is dimmed, loses its click handler and gets a delete button laid over its
 * corner. bind and setSelectionMode both build that state, and onClick reads it to map a delete
 * button back to its photo. The adapter loads the bitmaps after bind has created the image views.
 */
package quaterix.growth;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quaterix.growth.entity.GrowthRecord;
import quaterix.growth.succulent.R;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnAttachStateChangeListener, View.OnClickListener {
    /**
     * Package-private so LongPressListener can call it; it is null until setListener, and each
     * callback site here checks for null.
     */
    RecordActionListener listener;
    private GrowthRecord record;
    /**
     * True while the animated sound icon is shown; it changes only in setSoundPlaying and
     * onViewDetachedFromWindow.
     */
    private boolean soundPlaying;
    TextView dateText;
    TextView daysText;
    ImageView wateredIndicator;
    ImageView wormedIndicator;
    ImageView repottedIndicator;
    ImageView fertilizedIndicator;
    /**
     * Image views come first, then in selection mode one delete ImageButton per image in the same
     * order. With n images, child n + k is the button for image k, and bind, setSelectionMode and
     * onClick all rely on this order.
     */
    RelativeLayout imageList;
    TextView descriptionText;
    ImageView soundPlayView;

    public RecordViewHolder(View itemView) {
        super(itemView);
        // One detector and one touch listener serve both the date and the day-count text, so a
        // long press on either reaches LongPressListener.
        GestureDetector longPressDetector = new GestureDetector(itemView.getContext(), new LongPressListener(this));
        DetectorTouchListener longPressTouchListener = new DetectorTouchListener(this, longPressDetector);
        dateText = (TextView) itemView.findViewById(R.id.date_txt);
        dateText.setOnTouchListener(longPressTouchListener);
        daysText = (TextView) itemView.findViewById(R.id.days_txt);
        daysText.setOnTouchListener(longPressTouchListener);
        wateredIndicator = (ImageView) itemView.findViewById(R.id.indicator_0);
        wormedIndicator = (ImageView) itemView.findViewById(R.id.indicator_1);
        repottedIndicator = (ImageView) itemView.findViewById(R.id.indicator_2);
        fertilizedIndicator = (ImageView) itemView.findViewById(R.id.indicator_3);
        imageList = (RelativeLayout) itemView.findViewById(R.id.image_list);
        descriptionText = (TextView) itemView.findViewById(R.id.description_txt);
        soundPlayView = (ImageView) itemView.findViewById(R.id.sound_play_view);
        // Sound icon clicks and image clicks both come to onClick, which tells them apart by the
        // view.
        soundPlayView.setOnClickListener(this);
        // Attach-state events let onViewDetachedFromWindow react when the row leaves the window.
        itemView.addOnAttachStateChangeListener(this);
    }

    public void setListener(RecordActionListener listener) {
        this.listener = listener;
    }

    public void bind(GrowthRecord record) {
        this.record = record;
        // Both calendars use the default time zone, so the year check and the day count follow
        // local dates.
        Calendar current = Calendar.getInstance();
        Calendar lastTime = Calendar.getInstance();
        lastTime.setTime(record.getTime());
        // Records from the current year use the pattern without a year.
        String datePattern = itemView.getResources().getString(lastTime.get(Calendar.YEAR) == current.get(Calendar.YEAR) ? R.string.growth_record_date : R.string.growth_record_date_year);
        // SimpleDateFormat uses the default locale, so month and weekday names follow the device
        // language.
        this.dateText.setText(new SimpleDateFormat(datePattern).format(lastTime.getTime()));
        // Both calendars are cut to midnight (hour, minute, second and millisecond set to 0)
        // so whole calendar days are counted, e.g. recorded yesterday 23:00 and viewed today 01:00
        // gives 1, not 0.
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);
        lastTime.set(Calendar.HOUR_OF_DAY, 0);
        lastTime.set(Calendar.MINUTE, 0);
        lastTime.set(Calendar.SECOND, 0);
        lastTime.set(Calendar.MILLISECOND, 0);
        // 86400000 ms is one day. Rounding counts a day a daylight-saving change made an hour
        // shorter or longer as a whole day.
        int days = (int) Math.round((current.getTime().getTime() - lastTime.getTime().getTime()) / 86400000D);
        // 0 shows the "today" string. Other values, including negative ones for a record dated in
        // the future, fill argument 0 of the days pattern.
        if (days == 0) {
            this.daysText.setText(itemView.getResources().getString(R.string.growth_record_today));
        } else {
            this.daysText.setText(MessageFormat.format(itemView.getResources().getString(R.string.growth_record_days), days));
        }
        // indicators are filled in order, unused slots are cleared
        int i = 0;
        // For example, a record that is watered and fertilized only puts the watered icon in slot
        // 0 and the fertilized icon in slot 1, and clears slots 2 and 3.
        ImageView[] indicators = new ImageView[]{this.wateredIndicator, this.wormedIndicator, this.repottedIndicator, this.fertilizedIndicator};
        if (record.isWatered()) {
            indicators[i].setImageResource(R.drawable.growth_record_ic_watered);
            i++;
        }
        if (record.isWormed()) {
            indicators[i].setImageResource(R.drawable.growth_record_ic_wormed);
            i++;
        }
        if (record.isRepotted()) {
            indicators[i].setImageResource(R.drawable.growth_record_ic_repoted);
            i++;
        }
        if (record.isFertilized()) {
            indicators[i].setImageResource(R.drawable.growth_record_ic_fertilized);
            i++;
        }
        while (i < indicators.length) {
            indicators[i].setImageBitmap(null);
            i++;
        }
        String[] photos = record.getPhotoFilenames();
        int photoLength;
        if (photos != null) {
            photoLength = 0;
            while (photoLength < photos.length) {
                ImageView imageView;
                // A new image view is needed past the last child or where the previous bind's
                // buttons begin. For example, going from one photo in selection mode (image,
                // button) to two photos inserts the second image at index 1, ahead of the button.
                if (photoLength >= this.imageList.getChildCount() || (this.imageList.getChildAt(photoLength) instanceof ImageButton)) {
                    imageView = (ImageView) ((Activity) this.imageList.getContext()).getLayoutInflater().inflate(R.layout.item_growth_record_image_view, this.imageList, false);
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    // Image n gets id n+1 below, so it sits right of image
                    // n-1; for n = 0 the anchor 0 means no anchor and the first image sits at the
                    // start.
                    rlp.addRule(RelativeLayout.RIGHT_OF, photoLength);
                    // Inserting at this index, not appending, keeps all images before any buttons.
                    this.imageList.addView(imageView, photoLength, rlp);
                } else {
                    // A reused view may now sit at a new position, so its RIGHT_OF anchor is set
                    // again; addRule replaces the old anchor.
                    imageView = (ImageView) this.imageList.getChildAt(photoLength);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    lp.addRule(RelativeLayout.RIGHT_OF, photoLength);
                    imageView.setLayoutParams(lp);
                }
                // Ids are given again on every bind, so a reused view gets the id its new position
                // needs for the next image and the delete buttons.
                imageView.setId(photoLength + 1);
                imageView.setOnClickListener(this);
                photoLength++;
            }
            if (photoLength > 0 && itemView.isSelected()) {
                // in selection mode every image gets a delete button placed after all images
                while (photoLength < this.imageList.getChildCount() && !(this.imageList.getChildAt(photoLength) instanceof ImageButton)) {
                    this.imageList.removeViewAt(photoLength);
                }
                // Button n + k is paired with image k. An existing button at that index is
                // re-aligned, otherwise a new one is appended; the loop ends with photoLength at
                // 2n.
                while (photoLength < photos.length * 2) {
                    ImageView imageView = (ImageView) this.imageList.getChildAt(photoLength - photos.length);
                    imageView.setAlpha(0.7f);
                    imageView.setOnClickListener(null);
                    ImageButton button;
                    if (photoLength < this.imageList.getChildCount()) {
                        button = (ImageButton) this.imageList.getChildAt(photoLength);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
                        // The button is aligned to its image's left and top, overlaying its corner.
                        lp.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
                        lp.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
                        button.setLayoutParams(lp);
                    } else {
                        button = (ImageButton) ((Activity) this.imageList.getContext()).getLayoutInflater().inflate(R.layout.item_growth_record_image_delete_button, this.imageList, false);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
                        lp.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
                        this.imageList.addView(button, lp);
                    }
                    button.setOnClickListener(this);
                    photoLength++;
                }
            }
        } else {
            photoLength = 0;
        }
        // Everything past the last used index is removed: surplus buttons when selected; leftover
        // images and all buttons when not. With no photos the list is emptied.
        if (photoLength < this.imageList.getChildCount()) {
            this.imageList.removeViews(photoLength, this.imageList.getChildCount() - photoLength);
        }
        this.imageList.setVisibility(this.imageList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.descriptionText.getLayoutParams();
        // When selected photoLength counts images plus buttons, so both thresholds mean more than
        // one photo. One photo gives 1 normally and 2 when selected; the text then stays at the
        // top, otherwise it goes below the images.
        if (photoLength > (this.itemView.isSelected() ? 2 : 1)) {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.BELOW, this.imageList.getId());
            lp.topMargin = this.itemView.getResources().getDimensionPixelSize(R.dimen.growth_record_item_text_desc_margin_top);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.topMargin = 0;
        }
        this.descriptionText.setLayoutParams(lp);
        this.descriptionText.setText(record.getDescription());
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) this.soundPlayView.getLayoutParams();
        // The null check means even an empty description places the sound icon under the
        // description text. Otherwise it goes under the images when there is more than one photo,
        // or to the top.
        if (record.getDescription() != null) {
            lp2.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp2.addRule(RelativeLayout.BELOW, this.descriptionText.getId());
            lp2.topMargin = 0;
        } else if (photoLength > (this.itemView.isSelected() ? 2 : 1)) {
            lp2.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp2.addRule(RelativeLayout.BELOW, this.imageList.getId());
            lp2.topMargin = this.itemView.getResources().getDimensionPixelSize(R.dimen.growth_record_item_text_desc_margin_top);
        } else {
            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp2.topMargin = 0;
        }
        this.soundPlayView.setLayoutParams(lp2);
        // GONE rather than INVISIBLE, so a record without a sound file takes no space for the
        // icon.
        int soundVisibility = record.getSoundFilename() == null ? View.GONE : View.VISIBLE;
        this.soundPlayView.setVisibility(soundVisibility);
    }

    /**
     * Adds or removes one delete button per image and does nothing when the mode is unchanged.
     * With keepFirstPhoto the first image's button is created but hidden (GONE).
     */
    public void setSelectionMode(boolean selected, boolean keepFirstPhoto) {
        if (this.itemView.isSelected() != selected) {
            this.itemView.setSelected(selected);
            if (!selected) {
                // The loop walks backwards, so removing a button does not shift children still to
                // be visited. Images become opaque and clickable again.
                for (int i = this.imageList.getChildCount() - 1; i >= 0; i--) {
                    View child = this.imageList.getChildAt(i);
                    if (child instanceof ImageButton) {
                        this.imageList.removeViewAt(i);
                    } else {
                        child.setAlpha(1.0f);
                        child.setOnClickListener(this);
                    }
                }
            } else {
                // The count is taken before the loop, so buttons appended inside it are not
                // visited, and image i's button lands at index count + i.
                int childCount = this.imageList.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ImageView imageView = (ImageView) this.imageList.getChildAt(i);
                    imageView.setAlpha(0.7f);
                    imageView.setOnClickListener(null);
                    ImageButton deleteButton = (ImageButton) ((Activity) this.imageList.getContext()).getLayoutInflater().inflate(R.layout.item_growth_record_image_delete_button, this.imageList, false);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
                    lp.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
                    this.imageList.addView(deleteButton, lp);
                    deleteButton.setOnClickListener(this);
                    if (keepFirstPhoto && i == 0) {
                        deleteButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Expects the date text's background to be a GradientDrawable and replaces its fill color.
     */
    public void setDateColor(int dateColor) {
        ((GradientDrawable) this.dateText.getBackground()).setColor(dateColor);
    }

    /**
     * setImageResource runs before start(), so getDrawable returns the new AnimationDrawable; the
     * static icon stops any animation by replacing it.
     */
    public void setSoundPlaying(boolean soundPlaying) {
        this.soundPlaying = soundPlaying;
        if (soundPlaying) {
            this.soundPlayView.setImageResource(R.drawable.growth_record_ic_sound_anim);
            ((AnimationDrawable) this.soundPlayView.getDrawable()).start();
            return;
        }
        this.soundPlayView.setImageResource(R.drawable.growth_record_ic_sound);
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            if (v == this.soundPlayView) {
                this.listener.toggleSound(this);
                return;
            }
            // With a listener set, any click other than the sound icon is mapped by its position
            // in imageList.
            int index = this.imageList.indexOfChild(v);
            if (v instanceof ImageButton) {
                // delete buttons follow the images, so the matching image sits half the children earlier
                int imageIndex = index - (this.imageList.getChildCount() / 2);
                // Views change only if the listener accepts the delete. The button goes first
                // because it has the higher index, so imageIndex still points at the image.
                if (this.listener.onImageDelete(this, imageIndex)) {
                    this.imageList.removeViewAt(index);
                    this.imageList.removeViewAt(imageIndex);
                    // The image that moved into imageIndex is anchored right of the one before it,
                    // e.g. deleting image 1 of 3 leaves 4 children, and the image that had id 3 is
                    // re-anchored to id 1.
                    if (imageIndex > 0 && imageIndex < this.imageList.getChildCount() / 2) {
                        ImageView imageView = (ImageView) this.imageList.getChildAt(imageIndex);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        lp.addRule(RelativeLayout.RIGHT_OF, this.imageList.getChildAt(imageIndex - 1).getId());
                        imageView.setLayoutParams(lp);
                    }
                    this.imageList.setVisibility(this.imageList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                    // Two or fewer children means at most one image and its button, so the
                    // description returns to the top. If the description text is empty, the sound
                    // icon returns to the top too.
                    if (this.imageList.getChildCount() <= 2) {
                        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) this.descriptionText.getLayoutParams();
                        lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        lp3.topMargin = 0;
                        this.descriptionText.setLayoutParams(lp3);
                        if (this.descriptionText.length() == 0) {
                            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) this.soundPlayView.getLayoutParams();
                            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            lp2.topMargin = 0;
                            this.soundPlayView.setLayoutParams(lp2);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            this.listener.onImageClick(this, index);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    /**
     * A row leaving the window while its sound is marked playing calls toggleSound once. It then
     * clears the flag itself, which also happens when no listener is set.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
        if (this.soundPlaying) {
            if (this.listener != null) {
                this.listener.toggleSound(this);
            }
            this.soundPlaying = false;
        }
    }

    /**
     * Null until the first bind.
     */
    public GrowthRecord getRecord() {
        return this.record;
    }
}
