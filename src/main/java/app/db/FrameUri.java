package app.db;

import android.net.Uri;

/**
 * A frame known by its Uri, for the grid and pager adapters.
 */
public class FrameUri {
    private Uri uri;

    public Uri getUri() {
        return uri;
    }
}
