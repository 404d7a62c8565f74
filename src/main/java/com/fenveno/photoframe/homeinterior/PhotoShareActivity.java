package com.fenveno.photoframe.homeinterior;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shows a saved picture and shares it through a chooser. "filename" is a bare file name in the
 * app_path folder when "chooseType" is 1 (API 29 and above, saved by AppUtils.saveToGallery), or
 * the full path (sent with "choice" = 1) otherwise.
 */
public class PhotoShareActivity extends Activity {

    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_share);

        String fileName = getIntent().getStringExtra("filename");
        if (getIntent().getIntExtra("chooseType", 0) == 1) {
            imageFile = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_path), fileName);
        } else {
            imageFile = new File(fileName);
        }

        ImageView imageView = findViewById(R.id.imgShare);
        imageView.setImageURI(Uri.fromFile(imageFile));

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = FileProvider.getUriForFile(PhotoShareActivity.this,
                        getPackageName() + EditorState.providerSuffix, imageFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.title_share_photo)));
            }
        });
    }
}
