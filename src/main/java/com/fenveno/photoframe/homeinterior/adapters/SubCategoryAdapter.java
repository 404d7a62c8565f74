/*
 * Shows package items as square cards with a name and a thumbnail, each card sized cardSize on
 * both sides. The thumbnail name is the item's thumbnail, or its image when the thumbnail is
 * empty. That name keys a cache file under Global.accountPath. A non-empty cached copy is loaded
 * directly; otherwise cacheImage shows the remote image and saves it. Clicks reach the listener by
 * adapter position.
 */
package com.fenveno.photoframe.homeinterior.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.photoframe.homeinterior.Global;
import com.fenveno.photoframe.homeinterior.R;
import app.db.AppUtils;
import app.db.PackageItem;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {

    Context context;
    int cardSize;
    private ArrayList<PackageItem> items;
    private ItemClickListener listener;

    public SubCategoryAdapter(ArrayList<PackageItem> items, Context context, int cardSize, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.cardSize = cardSize;
        this.listener = listener;
    }

    /**
     * fileName is used both to build the remote path and to name the local copy in
     * Global.accountPath, so the two must match for the cache check to find it.
     */
    private void cacheImage(ImageView imageView, PackageItem item, String fileName) {
        try {
            String encodedKey = item.getEncodedPath();
            String decryptedKey = new String(Global.cipher.decrypt(encodedKey));
            // The remote location is Global.decodedKey, Global.folderName, the decrypted and
            // trimmed encoded path, then fileName.
            String filepath = Global.decodedKey + Global.folderName + decryptedKey.trim() + fileName;
            AppUtils.loadImage(context, AppUtils.placeholder, imageView, filepath);
            File output = new File(Global.accountPath + "/" + fileName);
            // Ion writes the file in the background, so until it completes, a rebind can still
            // find no file or a short one and start another download.
            Ion.with(context).load(filepath).write(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_sub_category, parent, false);
        return new SubCategoryViewHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list; there is no null check.
        return items.size();
    }

    @Override
    public void onBindViewHolder(final SubCategoryViewHolder holder, int position) {
        final PackageItem cardModel = items.get(position);
        TextView title = holder.title;
        ImageView imageView = holder.image;
        FrameLayout frameLayout = holder.card;
        title.setText(cardModel.getName());
        imageView.setContentDescription(cardModel.getName());
        frameLayout.getLayoutParams().height = cardSize;
        frameLayout.getLayoutParams().width = cardSize;
        frameLayout.requestLayout();

        String imageName;
        imageName = cardModel.getThumbnail();
        // Falls back to the full image when no thumbnail is set: an empty thumbnail and an image
        // of a.png make a.png both the cache and remote name.
        if (AppUtils.isEmpty(imageName)) {
            imageName = cardModel.getImage();
        }

        File f = new File(Global.accountPath, imageName);
        // a missing or empty cached file is downloaded again
        if (!f.exists()) {
            cacheImage(imageView, cardModel, imageName);
        } else {
            // Truncating division: a 1023-byte file gives 0 and is fetched again, while a
            // 1024-byte file gives 1 and loads from the cache.
            int sizeKb = (int) (f.length() / 1024);
            if (sizeKb == 0) {
                cacheImage(imageView, cardModel, imageName);
            } else {
                String imgPath = Global.accountPath + "/" + imageName;
                AppUtils.loadImage(context, AppUtils.placeholder, imageView, imgPath);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter, yet the
     * listener is still passed in explicitly.
     */
    public class SubCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView image;
        CardView card;
        ItemClickListener listener;

        public SubCategoryViewHolder(View view, ItemClickListener listener) {
            super(view);
            title = view.findViewById(R.id.txt_sub_category_name);
            image = view.findViewById(R.id.img_sub_category);
            card = view.findViewById(R.id.rrSubCategory);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(getAdapterPosition());
        }
    }
}
