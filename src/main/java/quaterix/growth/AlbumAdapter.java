/*
 * RecyclerView adapter that lists albums from a map of album name to image list, each row showing
 * a thumbnail, a title and an image count. The constructor and setAlbums copy the map's keys into
 * albumNames, whose order fixes every row position, and size the thumbnails cache to match.
 * onBindViewHolder hands off to bindAlbum, which fills that cache the first time a row is bound.
 * Selection is the single index selectedIndex, moved by selectPosition and selectAlbum, and every
 * bound holder gets selectionListener, an AlbumSelectionListener built around this adapter.
 */
package quaterix.growth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quaterix.growth.provider.Image;
import quaterix.growth.provider.Thumbnail;
import quaterix.growth.succulent.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumAdapter extends android.support.v7.widget.RecyclerView.Adapter {
    private int layoutResId;
    /**
     * Values are Lists of Image; a null key is allowed and is shown as the recently-added entry
     * without a count.
     */
    private Map albums;
    private String[] albumNames;
    /**
     * -1 means no row is selected; selectPosition accepts any negative value to clear it.
     */
    int selectedIndex = -1;
    /**
     * Parallel to albumNames; a null slot is tried again on the next bind of that row, so a failed
     * decode is retried rather than remembered.
     */
    private Bitmap[] thumbnails;
    private OnItemClickListener selectionListener = new AlbumSelectionListener(this);

    OnItemClickListener itemClickListener;

    public AlbumAdapter(Map albums, int layoutResId) {
        this.albums = albums;
        // Row order follows the iteration order of the map's key set, so a map with no stable
        // order can move albums between calls to setAlbums.
        this.albumNames = (String[])albums.keySet().toArray(new String[0]);
        this.thumbnails = new Bitmap[albumNames.length];
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return albumNames.length;
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int position) {
        bindAlbum((ItemViewHolder) viewHolder, position);
    }

    public void bindAlbum(ItemViewHolder holder, int position) {
        String albumName = albumNames[position];
        List albumImages = (List) albums.get(albumName);
        Bitmap thumbnail = thumbnails[position];
        // Uses the first image in the album that yields a bitmap: its provider thumbnail if
        // present, else its original decoded smaller. Images whose files cannot be opened or
        // decoded are skipped.
        if (thumbnail == null) {
            Iterator imageIt = albumImages.iterator();
            while (imageIt.hasNext()) {
                Image image = (Image) imageIt.next();
                try {
                    try {
                        Thumbnail t = image.getThumbnail();
                        if (t != null) {
                            Uri uri = Uri.parse(t.getUri());
                            FileInputStream stream = new FileInputStream(uri.getPath());
                            thumbnail = BitmapFactory.decodeStream(stream);
                            stream.close();
                            // The slot is written even when decoding gave null, but the loop only
                            // stops on a real bitmap, so a null result falls through to the
                            // original of the same image.
                            thumbnails[position] = thumbnail;
                            if (thumbnail != null) {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        // Ignore thumbnail read failure
                    }
                    // Reached when the image has no provider thumbnail, or reading or decoding it
                    // failed. Falls back to the original of the same image.
                    Uri uri = Uri.parse(image.getUri());
                    FileInputStream stream = new FileInputStream(uri.getPath());
                    // The shorter side decides the scaling: at 192 or more the original is
                    // subsampled toward about 96 pixels, below that it is decoded at full size.
                    int size = Math.min(image.getWidth(), image.getHeight());
                    if (size >= 192) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // For a 4000×3000 image size is 3000 and inSampleSize is 3000 / 96 = 31;
                        // at exactly 192 it is 2, which gives a 96-pixel shorter side.
                        options.inSampleSize = size / 96;
                        options.inDither = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        thumbnail = BitmapFactory.decodeStream(stream, null, options);
                    } else {
                        thumbnail = BitmapFactory.decodeStream(stream);
                    }
                    stream.close();
                    thumbnails[position] = thumbnail;
                    if (thumbnail != null) {
                        break;
                    }
                } catch (IOException e) {
                    // Ignore open failure
                }
            }
        }
        // Thumbnail is still null for an empty album or when no image decoded, which clears the
        // icon so a recycled row does not keep another album's picture.
        holder.icon.setImageBitmap(thumbnail);
        // A null album name stands for the recently-added entry, which gets a fixed string title
        // and an empty subtitle.
        if (albumName == null) {
            holder.title.setText(holder.itemView.getResources().getString(R.string.image_open_album_recently_added));
            holder.subtitle.setText(null);
        } else {
            holder.title.setText(albumName);
            holder.subtitle.setText("(" + albumImages.size() + ")");
        }
        // Set on every bind, so a recycled view never keeps the highlight of the row it showed
        // before.
        holder.itemView.setSelected(selectedIndex == position);
        holder.setListener(selectionListener);
    }

    public void setItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }


    /**
     * Every cached thumbnail is dropped because cache slots are tied to positions in the old key
     * array.
     */
    public void setAlbums(Map albums) {
        this.albums = albums;
        this.albumNames = (String[])albums.keySet().toArray(new String[0]);
        thumbnails = new Bitmap[albumNames.length];
        notifyDataSetChanged();
    }

    public ItemViewHolder createHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }

    public String getAlbumName(int position) {
        return albumNames[position];
    }

    /**
     * Both the old and the new row are notified so the old one loses its highlight; moving from 1
     * to 3 rebinds rows 1 and 3, and passing -1 only rebinds the old row.
     */
    public void selectPosition(int position) {
        if (position >= getItemCount()) {
            throw new IllegalArgumentException();
        }
        if (selectedIndex >= 0) {
            notifyItemChanged(selectedIndex);
        }
        selectedIndex = position;
        if (selectedIndex >= 0) {
            notifyItemChanged(selectedIndex);
        }
    }

    /**
     * The first row whose name matches wins, null matching a null key; when nothing matches the
     * selection stays as it was.
     */
    public void selectAlbum(String albumName) {
        for (int i = 0; i < albumNames.length; i++) {
            if (albumName == null) {
                if (albumNames[i] == null) {
                    selectPosition(i);
                    return;
                }
            } else if (albumName.equals(albumNames[i])) {
                selectPosition(i);
                return;
            }
        }
    }
}
