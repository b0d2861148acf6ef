/*
 * Serves the MediaStore authority to the app in Robolectric tests from an in-memory list of rows.
 * insert copies the given values, gives the row a content Uri whose id is the row count plus one,
 * and keeps that Uri as a string under the extra key "uri". query, delete and withData find rows
 * through that key or through _data. install also registers a receiver that turns file scan
 * broadcasts into inserts. pick inserts a row and returns its Uri as the result of the activity's
 * pending pick request.
 */
package com.lordavia.avatarmaker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's media store, media scanner and gallery for the app under test: images are rows
 * whose _data is a file; picking one answers the app's ACTION_PICK with its content Uri.
 */
public class Gallery extends ContentProvider {
    /**
     * Insertion order; each row is a copy of the inserted values plus its "uri" string, which
     * query and delete match on.
     */
    public final List<ContentValues> rows = new ArrayList<>();

    /**
     * Installs the media store, with its scanner: a scanned file gets a row whose _data is its path.
     */
    public static Gallery install() {
        // Registering under MediaStore.AUTHORITY routes the app's media store calls to this
        // provider; the local is final so the receiver below can insert through it.
        final Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Only scan intents with a file: Uri match, so getData().getPath() below yields the
        // scanned file's path.
        scan.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, intent.getData().getPath());
                gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }, scan);
        return gallery;
    }

    /**
     * Answers the app's last ACTION_PICK with the image at this path.
     */
    public void pick(Activity activity, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // The image is inserted first so its Uri, such as .../images/media/3 when two rows already
        // exist, can be sent back as the result.
        Uri image = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Takes the next pending for-result start from the activity; if it is not a pick, the test
        // fails instead of answering some other request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(request.getAction())) {
            throw new AssertionError("the app asked for " + request);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
    }

    /**
     * The rows whose _data is this path.
     */
    public List<ContentValues> withData(String path) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            if (path.equals(row.getAsString(MediaStore.Images.Media.DATA))) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The projection must be given: it names the cursor's columns and sizes each row, and a
        // column a row lacks comes back as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            // A row's own Uri returns just that row, for example .../media/2 returns the second
            // inserted row, while the collection Uri returns every row; selection, args and order
            // are ignored.
            if (uri.toString().equals(row.get("uri")) || uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The id is the count before adding plus one, so the first insert gets .../1 and the third
        // gets .../3.
        Uri image = ContentUris.withAppendedId(uri, rows.size() + 1);
        row.put("uri", image.toString());
        rows.add(row);
        return image;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The content Uri maps to a cache file named after its last segment, e.g. .../media/3
        // opens media_3, in the mode string the caller passes.
        File file = new File(getContext().getCacheDir(), "media_" + uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates are not applied; zero rows are reported changed.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        // Iterating a copy lets rows be removed from the live list inside the loop.
        for (ContentValues row : new ArrayList<>(rows)) {
            if (uri.toString().equals(row.get("uri"))
                    || ("_data=?".equals(selection) && Arrays.asList(args).contains(row.getAsString("_data")))) {
                rows.remove(row);
            }
        }
        // The size difference is the number of rows removed.
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports the same JPEG type.
        return "image/jpeg";
    }
}
