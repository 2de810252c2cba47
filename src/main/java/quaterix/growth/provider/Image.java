package quaterix.growth.provider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * An image row of the media provider. Two images are equal when they have the same provider id.
 */
public class Image implements Parcelable {
    private final long id;
    private final String uri;
    private final String name;
    private final Date date;
    private final int width;
    private final int height;
    private final String bucketName;
    private final Thumbnail thumbnail;

    Image(long id, String uri, String name, Date date, int width, int height, String bucketName, Thumbnail thumbnail) {
        this.id = id;
        this.uri = uri;
        this.name = name;
        this.date = date;
        this.width = width;
        this.height = height;
        this.bucketName = bucketName;
        this.thumbnail = thumbnail;
    }

    private Image(Parcel in) {
        id = in.readLong();
        uri = in.readString();
        name = in.readString();
        Long millis = (Long) in.readValue(null);
        date = millis == null ? null : new Date(millis);
        width = in.readInt();
        height = in.readInt();
        bucketName = in.readString();
        String thumbnailUri = in.readString();
        thumbnail = thumbnailUri == null ? null : new Thumbnail(thumbnailUri);
    }

    /**
     * A file Uri string of the image file, e.g. "file:///sdcard/DCIM/Camera/1.jpg".
     */
    public String getUri() {
        return uri;
    }

    /**
     * The display name, e.g. "IMG_20190503_101500.jpg".
     */
    public String getName() {
        return name;
    }

    /**
     * When the image was taken, or added when that is unknown; null if neither is known.
     */
    public Date getDate() {
        return date;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The album, i.e. the name of the folder holding the file.
     */
    public String getBucketName() {
        return bucketName;
    }

    /**
     * Null when the provider has no thumbnail for the image.
     */
    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Image && ((Image) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uri);
        dest.writeString(name);
        dest.writeValue(date == null ? null : Long.valueOf(date.getTime()));
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(bucketName);
        dest.writeString(thumbnail == null ? null : thumbnail.getUri());
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
