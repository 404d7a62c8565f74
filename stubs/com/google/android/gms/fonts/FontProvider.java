// Stand-in for Google Play services' downloadable-font provider (authority
// com.google.android.gms.fonts). Runs and tests register it; on a phone Play services provides it.
package com.google.android.gms.fonts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers each family with the machine's own font file of that family (Debian's DejaVu files,
 * fonts-dejavu-core and fonts-dejavu-extra: "DejaVu Sans Mono" is DejaVuSansMono.ttf), handed out
 * as it is. query takes the font query ("name=Family Name") in selectionArgs[0] and returns one
 * font whose file id is that file's place among those asked for, counted from 1, or the result
 * code "font not found" for a family the machine lacks; openFile opens the file of that id.
 */
public class FontProvider extends ContentProvider {
    private static final String MACHINE_FONTS = "/usr/share/fonts/truetype/dejavu/";
    private static final int RESULT_CODE_OK = 0;
    private static final int RESULT_CODE_FONT_NOT_FOUND = 1;
    private final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String family = "";
        for (String part : selectionArgs[0].split("&")) {
            if (part.startsWith("name=")) {
                family = part.substring(5);
            }
        }
        File file = new File(MACHINE_FONTS + family.replace(" ", "") + ".ttf");
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "file_id", "font_ttc_index",
                "font_variation_settings", "font_weight", "font_italic", "result_code"});
        if (!file.isFile()) {
            cursor.addRow(new Object[] {0, 0, 0, null, 400, 0, RESULT_CODE_FONT_NOT_FOUND});
            return cursor;
        }
        if (!files.contains(file)) {
            files.add(file);
        }
        int fileId = files.indexOf(file) + 1;
        cursor.addRow(new Object[] {fileId, fileId, 0, null, 400, 0, RESULT_CODE_OK});
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
