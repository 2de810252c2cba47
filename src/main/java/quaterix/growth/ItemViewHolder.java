/*
 * Holds an item's icon, title and subtitle views and turns a click on the whole item into a call
 * to its OnItemClickListener. It passes itself, so the listener can read the adapter position.
 */
package quaterix.growth;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quaterix.growth.succulent.R;

public class ItemViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder
        implements View.OnClickListener {

    ImageView icon;
    TextView title;
    TextView subtitle;
    private OnItemClickListener listener;

    public ItemViewHolder(View itemView) {
        super(itemView);
        this.icon = (ImageView) itemView.findViewById(R.id.icon);
        this.title = (TextView) itemView.findViewById(R.id.title);
        this.subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        itemView.setOnClickListener(this);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks are ignored.
        if (this.listener != null) {
            this.listener.onItemClick(this);
        }
    }
}
