/*
 * Lets the user pick device images grouped by album: a drawer lists the albums and a two-column
 * grid shows the chosen one. Loading starts in LoadImagesTask. groupByAlbum filters the images,
 * builds albumMap, whose null key is a recent list, and shows that list. The selectionModel extra
 * picks the mode. In single mode a click returns the image, or forwards it to ImageCropActivity
 * and passes on an OK result; in multiple mode clicks toggle entries and the done button returns
 * them.
 */
package quaterix.growth;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import quaterix.growth.provider.Image;
import quaterix.growth.succulent.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ImageOpenActivity extends Activity implements Toolbar.OnMenuItemClickListener {
    /**
     * Albums listed right after the recent list, in this order, when present.
     */
    private static final String[] DEFAULT_ALBUMS = new String[] { "Camera", "Pictures", "Music", "Movies", "Alarms", "Download" };
    /**
     * Images whose width or height is below this are dropped before grouping.
     */
    private static final int MIN_IMAGE_SIZE = 320;
    private ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    AlbumAdapter albumAdapter;
    int drawerGravity = GravityCompat.START;
    ImageAdapter imageAdapter;
    /**
     * Album name to images, with null for the recent list. It is insertion-ordered, being a
     * LinkedHashMap once groupByAlbum has run.
     */
    private HashMap albumMap;

    private TextView selectionText;
    private ImageButton doneButton;
    private boolean multipleSelection;
    /**
     * Created only in multiple mode and null otherwise.
     */
    private List selectedImages;

    final void finishWithSelection() {
        Intent intent = new Intent();
        intent.putExtra("data", (Parcelable[]) selectedImages.toArray(new Image[0]));
        setResult(RESULT_OK, intent);
        finish();
    }

    void onImageClicked(Image item) {
        if (multipleSelection) { // multiple selection
            // A click on an image that is already selected deselects it; the lookup uses
            // Image.equals.
            int index = selectedImages.indexOf(item);
            if (index == -1) {
                selectedImages.add(item);
            } else {
                selectedImages.remove(index);
            }
            int selectedCount = selectedImages.size();
            selectionText.setText(MessageFormat.format(getResources().getString(R.string.image_open_selected_images), selectedCount));
            // Done is enabled only while at least one image is selected.
            doneButton.setEnabled(selectedCount > 0);
        } else { // single selection
            Intent intent = new Intent();
            intent.setData(Uri.parse(item.getUri()));
            boolean cropEnabled = this.getIntent().getBooleanExtra("crop", false);
            // The caller's scaleUpIfNeeded and EXTRA_OUTPUT are passed on, and the result comes
            // back through onActivityResult.
            if (cropEnabled) {
                intent.setClass(this.getBaseContext(), ImageCropActivity.class);
                intent.putExtra("scaleUpIfNeeded", this.getIntent().getBooleanExtra("scaleUpIfNeeded", false));
                Uri output = this.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                startActivityForResult(intent, 0);
            } else {
                // Without cropping, the Image is returned directly, with its size in outputX and
                // outputY.
                intent.putExtra("data", item);
                intent.putExtra("outputX", item.getWidth());
                intent.putExtra("outputY", item.getHeight());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    void showAlbum(String album) {
        if (album == null)
            setTitle(getResources().getString(R.string.image_open_album_recently_added));
        else
            setTitle(album);
        List albumItems = (List) albumMap.get(album);
        imageAdapter.setImages(albumItems);
        // The selection is reapplied to the new list so that selected images stay marked.
        if (multipleSelection)
            imageAdapter.selectImages((Image[]) selectedImages.toArray(new Image[0]));
    }

    /**
     * Changes the given list: images below MIN_IMAGE_SIZE on either side are removed, walking
     * backwards so that each removal leaves the unvisited indices in place. The rest are grouped
     * by bucket name in parallel lists, in first-seen order. Example: buckets seen as Screenshots,
     * Camera, Download give the map order null, Camera, Download, Screenshots.
     */
    @SuppressWarnings("unchecked")
    void groupByAlbum(List images) {
        List albums = new ArrayList(), albumImageLists = new ArrayList();
        for (int i = images.size() - 1; i >= 0; i--) {
            Image image = (Image) images.get(i);
            if (image.getWidth() < MIN_IMAGE_SIZE || image.getHeight() < MIN_IMAGE_SIZE) {
                images.remove(i);
            }
        }
        for (Object o : images) {
            Image image = (Image) o;
            String album = image.getBucketName();
            List albumImages = null;
            if (!albums.contains(album)) {
                albumImages = new ArrayList();
                albums.add(album);
                albumImageLists.add(albumImages);
            } else {
                albumImages = (List) albumImageLists.get(albums.indexOf(album));
            }
            albumImages.add(image);
        }
        albumMap = new LinkedHashMap();
        // The recent list is the first 50 remaining images in the given order, as a subList view
        // of that same list.
        albumMap.put(null, images.size() > 50 ? images.subList(0, 50) : images);
        for (int i = 0; i < DEFAULT_ALBUMS.length; i++) {
            String albumName = DEFAULT_ALBUMS[i];
            if (albums.contains(albumName)) {
                albumMap.put(albumName, (albumImageLists.get(albums.indexOf(albumName))));
            }
        }
        for (int i = 0, len = albums.size(); i < len; i++) {
            String albumName = (String) albums.get(i);
            // Skips albums already added; images with a null bucket name appear only in the recent
            // list, since null is already a key.
            if (!albumMap.containsKey(albumName)) {
                albumMap.put(albumName, (albumImageLists.get(i)));
            }
        }
        albumAdapter.setAlbums(albumMap);
        albumAdapter.selectAlbum(null);
        showAlbum(null);
    }

    private void loadImages() {
        new LoadImagesTask(this).execute(new Void[0]);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key does nothing while the drawer is open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && drawerLayout.isDrawerOpen(drawerGravity))
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are passed back; any other result leaves the picker open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_open);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A transparent scrim leaves the content behind an open drawer undimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerShadow(getResources().getDrawable(R.drawable.image_open_drawerlayout_shadow), drawerGravity);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.abc_action_bar_up_description,
                R.string.abc_action_bar_home_description);
        drawerLayout.setDrawerListener(drawerToggle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty ColorDrawable gives a navigation button with no visible icon.
        toolbar.setNavigationIcon(new ColorDrawable());
        setActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ToggleDrawerClickListener(this));
        toolbar.setOnMenuItemClickListener(this);

        ViewGroup selectionPanel = (ViewGroup) findViewById(R.id.multiple_selection_panel);
        selectionText = (TextView) findViewById(R.id.selected_images_text);
        selectionText.setText(MessageFormat.format(getResources().getString(R.string.image_open_selected_images), 0));
        doneButton = (ImageButton) findViewById(R.id.done_button);
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new FinishSelectionClickListener(this));

        String selectionModel = getIntent().getStringExtra("selectionModel");
        // Any other value, or none, means single selection with the panel hidden.
        if ("multiple".equals(selectionModel)) {
            multipleSelection = true;
            selectedImages = new ArrayList();
        } else {
            multipleSelection = false;
            selectionPanel.setVisibility(View.GONE);
        }

        RecyclerView albumListView = (RecyclerView) findViewById(R.id.album_list);
        albumListView.setHasFixedSize(true);
        albumListView.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters start empty; groupByAlbum fills them.
        albumAdapter = new AlbumAdapter(new HashMap(), R.layout.activity_image_open_list_album_item);
        albumAdapter.setItemClickListener(new AlbumItemClickListener(this));
        albumListView.setAdapter(albumAdapter);

        RecyclerView imageListView = (RecyclerView) findViewById(R.id.image_list);
        imageListView.setHasFixedSize(true);
        imageListView.setLayoutManager(new GridLayoutManager(this, 2));
        imageAdapter = new ImageAdapter(new ArrayList(), R.layout.activity_image_open_list_image_item, multipleSelection);
        imageAdapter.setItemClickListener(new ImageItemClickListener(this));
        imageListView.setAdapter(imageAdapter);

        loadImages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_open, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu item click is reported as handled.
        item.getItemId();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the restored state is applied, so the toggle matches the drawer's open state.
        drawerToggle.syncState();
    }
}
