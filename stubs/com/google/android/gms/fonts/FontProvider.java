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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers every family with a copy of a machine font (Debian fonts-dejavu-core) saved under the
 * family's name. query takes the font query ("name=Family Name") in selectionArgs[0] and returns
 * one font whose file id is that family's place among those asked for, counted from 1; openFile
 * hands out the copy for that file id.
 */
public class FontProvider extends ContentProvider {
    private static final String MACHINE_FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    private final List<String> families = new ArrayList<>();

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
        if (!families.contains(family)) {
            families.add(family);
        }
        int fileId = families.indexOf(family) + 1;
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "file_id", "font_ttc_index",
                "font_variation_settings", "font_weight", "font_italic", "result_code"});
        cursor.addRow(new Object[] {fileId, fileId, 0, null, 400, 0, 0});
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String family = families.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        File copy = new File(getContext().getCacheDir(), family + ".ttf");
        try (InputStream in = new FileInputStream(MACHINE_FONT); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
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
