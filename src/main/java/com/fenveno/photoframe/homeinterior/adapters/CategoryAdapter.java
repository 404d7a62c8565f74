/*
 * Shows categories as fixed-size cards with a name and a thumbnail. Each bind sizes the card, then
 * looks for the thumbnail in Global.accountPath under the item's image name. If that file is
 * absent or under 1 KiB, it builds a remote path from the decrypted folder path, shows it, and has
 * Ion write a copy to accountPath under the item's file name. A tap reports the holder's adapter
 * position to the listener given at construction.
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
import com.koushikdutta.ion.Ion;

import app.db.AppUtils;
import app.db.Category;

import java.io.File;
import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    /**
     * Held by reference; it must be non-null because getItemCount() reads its size.
     */
    private final ArrayList<Category> items;
    /**
     * Card width and height in pixels, applied on every bind.
     */
    int itemWidth;
    int itemHeight;
    Context context;
    private final OnCategoryClickListener listener;

    public CategoryAdapter(ArrayList<Category> items, Context context, int w, int h, OnCategoryClickListener listener) {
        this.items = items;
        this.context = context;
        this.itemWidth = w;
        this.itemHeight = h;
        this.listener = listener;
    }

    private void loadThumbnail(ImageView iv, Category cat) {
        try {
            String folderNamePath = cat.getFolderPath();
            // The decrypted bytes become a String in the platform default charset and are trimmed
            // before use as a path piece.
            String decrypted = new String(Global.cipher.decrypt(folderNamePath));
            // The pieces are joined with no separator added, so each must carry its own slashes.
            final String path = Global.decodedKey + Global.folderName + decrypted.trim() + cat.getImageName();
            AppUtils.loadImage(context, AppUtils.placeholder, iv, path);
            Ion.with(context)
                    .load(path)
                    .write(new File(Global.accountPath + "/" + cat.getFileName()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cards_layout_category, parent, false);
        return new CategoryViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Category item = items.get(position);
        TextView nameView = holder.titleView;
        ImageView thumb = holder.imageView;
        FrameLayout wrapper = holder.cardView;

        nameView.setText(item.getName());
        // Set on every bind because a recycled card keeps the layout params of its earlier item.
        wrapper.getLayoutParams().height = itemHeight;
        wrapper.getLayoutParams().width= itemWidth;
        wrapper.requestLayout();

        File ff = new File(Global.accountPath, item.getImageName());
        if(!ff.exists()) {
            loadThumbnail(thumb, item);
        }
        else {
            // Whole KiB, rounded down: a 900-byte file gives 0 and is fetched again, while a
            // 2048-byte file gives 2 and is loaded from disk.
            int size = (int) (ff.length() / 1024);
            if(size == 0) {
                loadThumbnail(thumb, item);
            }
            else {
                final String path = Global.accountPath + "/" + item.getImageName();
                AppUtils.loadImage(context, AppUtils.placeholder, thumb, path);
            }
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView imageView;
        CardView cardView;
        OnCategoryClickListener listener;

        public CategoryViewHolder(View itemView, OnCategoryClickListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_category_name);
            imageView = itemView.findViewById(R.id.img_category);
            cardView = itemView.findViewById(R.id.rrCategory);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) when the holder's item has
            // been removed; the value is passed on unchecked.
            listener.onCategoryClick(getAdapterPosition());
        }
    }
}
