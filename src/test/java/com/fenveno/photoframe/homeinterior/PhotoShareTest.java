package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The share screen after saving (ImageView.setImageURI needs native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShareTest {

    @Test
    public void showsPictureByNameOrPathAndSharesItThroughAChooser() throws Exception {
        Global app = (Global) RuntimeEnvironment.getApplication();
        File picture = new File(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_path), "1_FFS.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The two intents differ both in name against path and in the extra used; both must
        // resolve to the same file.
        Intent byName = new Intent(app, PhotoShareActivity.class).putExtra("filename", picture.getName()).putExtra("chooseType", 1);
        Intent byPath = new Intent(app, PhotoShareActivity.class).putExtra("filename", picture.getPath()).putExtra("choice", 1);
        for (Intent intent : new Intent[] {byName, byPath}) {
            PhotoShareActivity screen = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
            assertEquals(120, ((ImageView) screen.findViewById(R.id.imgShare)).getDrawable().getIntrinsicWidth());
            screen.findViewById(R.id.btnShare).performClick();
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The authority is the package name plus the provider suffix, so the file goes out as
            // a content URI rather than a file path.
            assertEquals(app.getPackageName() + EditorState.providerSuffix, uri.getAuthority());
        }
    }
}
