package quaterix.growth.provider;

/**
 * The media provider's small preview file of an image.
 */
public class Thumbnail {
    private final String uri;

    Thumbnail(String uri) {
        this.uri = uri;
    }

    /**
     * A file Uri string, e.g. "file:///sdcard/DCIM/.thumbnails/1.jpg".
     */
    public String getUri() {
        return uri;
    }
}
