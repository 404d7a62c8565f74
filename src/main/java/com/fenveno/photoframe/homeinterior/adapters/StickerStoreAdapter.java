/*
 * Lists sticker packs as fixed-size cards showing each pack's name, its sticker count, and a badge
 * when the pack is downloaded. Each thumbnail is cached under Global.accountPath by image name. A
 * non-empty local copy is loaded directly. Otherwise the remote location is decrypted from the
 * pack's folder path, the image is shown from there, and Ion writes a copy to the cache. Taps
 * reach the listener as adapter positions.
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
import app.db.StickerPackItem;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StickerStoreAdapter extends RecyclerView.Adapter<StickerStoreAdapter.StickerPackViewHolder> {

    Context context;
    int cardWidth, cardHeight;
    private ArrayList<StickerPackItem> items;
    private ItemClickListener listener;

    public StickerStoreAdapter(ArrayList<StickerPackItem> items, Context context, int cardWidth, int cardHeight, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        this.listener = listener;
    }

    /**
     * Builds the remote location from Global.decodedKey, Global.folderName, the decrypted and
     * trimmed folder path, and the image name, in that order. Display and download start
     * separately; any exception is printed and otherwise ignored.
     */
    private void cacheImage(ImageView imageView, StickerPackItem item) {
        try {
            String encodedKey = item.getFolderPath();
            String decryptedKey = new String(Global.cipher.decrypt(encodedKey));
            String filepath = Global.decodedKey + Global.folderName + decryptedKey.trim() + item.getImageName();
            AppUtils.loadImage(context, AppUtils.placeholder, imageView, filepath);
            File output = new File(Global.accountPath+ "/"+ item.getImageName());
            // The write is not awaited, so a bind that runs before it finishes may see a missing
            // or short file and start another download.
            Ion.with(context).load(filepath).write(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_stickerpack_store, parent, false);
        return new StickerPackViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list; a null list throws here.
        return items.size();
    }

    @Override
    public void onBindViewHolder(StickerPackViewHolder holder, int position) {
        final StickerPackItem cardModel = items.get(position);
        TextView title = holder.title;
        TextView totalText = holder.totalText;
        TextView downloadBadge = holder.downloadBadge;
        ImageView imageView = holder.image;
        FrameLayout frameLayout = holder.card;
        frameLayout.getLayoutParams().height = cardHeight;
        frameLayout.getLayoutParams().width = cardWidth;
        frameLayout.requestLayout();
        // The image is square, using the card width for both sides regardless of cardHeight.
        imageView.getLayoutParams().height = cardWidth;
        imageView.getLayoutParams().width = cardWidth;
        imageView.requestLayout();
        // A count of 24 gives 24, a space, and then the localized total_sticker text.
        totalText.setText(String.format(Locale.getDefault(), "%d %s", cardModel.getStickerCount(), context.getResources().getString(R.string.total_sticker)));
        title.setText(cardModel.getName());
        imageView.setContentDescription(cardModel.getName());
        if (cardModel.isDownloaded()) {
            // Visibility is set in both branches because a recycled holder may still show the
            // badge from an earlier pack.
            downloadBadge.setVisibility(View.VISIBLE);
        } else {
            downloadBadge.setVisibility(View.GONE);
        }

        File f = new File(Global.accountPath, cardModel.getImageName());
        // a missing or empty cached file is downloaded again
        if (!f.exists()) {
            cacheImage(imageView, cardModel);
        } else {
            // Division by 1024 truncates, so a 500-byte file counts as 0 and is downloaded again.
            int sizeKb = (int) (f.length() / 1024);
            if (sizeKb == 0) {
                cacheImage(imageView, cardModel);
            } else {
                String imgPath = Global.accountPath + "/" + cardModel.getImageName();
                AppUtils.loadImage(context, AppUtils.placeholder, imageView, imgPath);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public static class StickerPackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView totalText;
        TextView downloadBadge;
        ImageView image;
        CardView card;
        ItemClickListener listener;

        public StickerPackViewHolder(View view, ItemClickListener listener) {
            super(view);
            title = view.findViewById(R.id.txt_category_name);
            downloadBadge = view.findViewById(R.id.txt_download_badge);
            totalText = view.findViewById(R.id.txt_category_total);
            image = view.findViewById(R.id.img_category);
            card = view.findViewById(R.id.llCategoryCards);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(getAdapterPosition());
        }
    }
}
