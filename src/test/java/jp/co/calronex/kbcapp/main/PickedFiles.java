package jp.co.calronex.kbcapp.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The photo picker's side for the posting tests: a picked item's name and type; its bytes come from the resolver. */
public class PickedFiles extends ContentProvider {
    /** Makes every picked file unreadable, as a file deleted before sending. */
    static boolean gone;

    static void install() {
        gone = false;
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
    }

    /** A picked photo (the test PNG) or video (a few bytes, with a frame at 1 s for its thumbnail). */
    static Uri file(Application app, String name) throws IOException {
        byte[] data;
        try (InputStream in = PickedFiles.class.getResourceAsStream("photo.png")) {
            data = name.endsWith(".mp4") ? "a few bytes of video".getBytes() : in.readAllBytes();
        }
        Uri uri = Uri.parse("content://picked/" + name);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> gone ? null : new ByteArrayInputStream(data));
        if (name.endsWith(".mp4")) {
            ShadowMediaMetadataRetriever.addFrame(app, uri, 1000000, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        }
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String name = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
        cursor.addRow(new Object[] {name, name.endsWith(".mp4") ? "video/mp4" : "image/png", 0, null});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
