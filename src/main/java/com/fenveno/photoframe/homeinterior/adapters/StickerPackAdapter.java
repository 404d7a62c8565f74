/*
 * Shows sticker packs as fixed-size cards with a square thumbnail, the pack name and a localized
 * sticker count. Each bind looks in Global.accountPath for a file named by the pack's image name.
 * A missing file or one under 1 KiB leads to a remote path built from the decrypted folder path
 * plus the image name; Ion shows it and writes it to that same cache name. A larger file is shown
 * from disk. Taps report the adapter position.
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
import app.db.StickerPackItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.StickerPackViewHolder> {

    public interface OnStickerPackClickListener {
        void onPackClick(int position);
    }

    /**
     * Held by reference and must be non-null, since getItemCount() reads its size.
     */
    private ArrayList<StickerPackItem> items;
    int itemWidth;
    int itemHeight;
    Context context;
    private OnStickerPackClickListener listener;

    public StickerPackAdapter(ArrayList<StickerPackItem> items, Context context, int w, int h, OnStickerPackClickListener listener) {
        this.items = items;
        this.context = context;
        this.itemWidth = w;
        this.itemHeight = h;
        this.listener = listener;
    }

    private void loadThumbnail(ImageView iv, StickerPackItem pack) {
        try {
            String folderNamePath = pack.getFolderPath();
            String decrypted = new String(Global.cipher.decrypt(folderNamePath));
            // The parts are concatenated without separators, so slashes must come from the parts
            // themselves.
            final String path = Global.decodedKey + Global.folderName + decrypted.trim() + pack.getImageName();
            AppUtils.loadImage(context, AppUtils.placeholder, iv, path);
            Ion.with(context)
                    .load(path)
                    .write(new File(Global.accountPath + "/" + pack.getImageName()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cards_layout_stickerpack, parent, false);
        return new StickerPackViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(StickerPackViewHolder holder, int position) {
        StickerPackItem item = items.get(position);
        TextView nameView = holder.nameView;
        TextView countView = holder.countView;
        ImageView thumb = holder.imageView;
        FrameLayout wrapper = holder.cardView;

        wrapper.getLayoutParams().height = itemHeight;
        wrapper.getLayoutParams().width= itemWidth;
        wrapper.requestLayout();

        // The thumbnail is itemWidth on both sides; itemHeight only sizes the card.
        thumb.getLayoutParams().height = itemWidth;
        thumb.getLayoutParams().width= itemWidth;
        thumb.requestLayout();

        // For example, a count of 12 prints the number in the default locale's digits, a space,
        // then the total_sticker string.
        countView.setText(String.format(Locale.getDefault(),"%d %s",item.getStickerCount(), context.getResources().getString(R.string.total_sticker)));
        nameView.setText(item.getName());
        thumb.setContentDescription(item.getName());

        File ff = new File(Global.accountPath, item.getImageName());
        if(!ff.exists()) {
            loadThumbnail(thumb, item);
        }
        else {
            // Whole KiB, rounded down, so files under 1024 bytes count as missing and are fetched
            // again.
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

    public static class StickerPackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView, countView;
        ImageView imageView;
        CardView cardView;
        OnStickerPackClickListener listener;

        public StickerPackViewHolder(View itemView, OnStickerPackClickListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_category_name);
            countView = itemView.findViewById(R.id.txt_sticker_total);
            imageView = itemView.findViewById(R.id.img_frame_type);
            cardView = itemView.findViewById(R.id.llCategoryCards);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Can pass RecyclerView.NO_POSITION (-1) if the row was removed; it is not checked
            // here.
            listener.onPackClick(getAdapterPosition());
        }
    }
}
