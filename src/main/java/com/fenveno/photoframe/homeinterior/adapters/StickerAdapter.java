/*
 * Shows the stickers of the pack named by EditorState.stickerPackId in a RecyclerView, and a null
 * entry is drawn as a loading card. A null list gives zero items. Each sticker image comes from a
 * local cache folder when a non-empty copy exists. Otherwise its remote path is decrypted with
 * Global.cipher, the image is shown from that path, and a copy is downloaded into the cache for
 * later binds. Card sizes derive from the width passed in, with height as width divided by 1.6.
 * Clicks reach the listener as adapter positions.
 */
package com.fenveno.photoframe.homeinterior.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.photoframe.homeinterior.EditorState;
import com.fenveno.photoframe.homeinterior.Global;
import com.fenveno.photoframe.homeinterior.R;
import app.db.AppUtils;
import app.db.StickerItem;

import java.io.File;
import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The view type picks both the layout in onCreateViewHolder and the bind path in
     * onBindViewHolder.
     */
    private final static int STICKER_VIEW_TYPE = 0;
    private final static int LOADING_VIEW_TYPE = 1;
    Context context;
    int cardWidth, cardHeight;
    private ArrayList<StickerItem> items;
    private ItemClickListener listener;

    public StickerAdapter(ArrayList<StickerItem> items, Context context, int itemViewWidth, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.cardWidth = itemViewWidth;
        // The loading card is as tall as a sticker image (see bindStickerHolder).
        this.cardHeight = (int) (itemViewWidth / 1.6);
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        int viewType = STICKER_VIEW_TYPE;
        if (items == null)
            viewType = LOADING_VIEW_TYPE;
        else if (items.get(position) == null) // a null entry is shown as the loading card
            viewType = LOADING_VIEW_TYPE;
        return viewType;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == STICKER_VIEW_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_sticker, parent, false);
            return new StickerViewHolder(view, listener);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_loading, parent, false);
            return new LoadingViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StickerViewHolder) {
            bindStickerHolder((StickerViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            bindLoadingHolder((LoadingViewHolder) holder, position);
        }
    }

    private void bindLoadingHolder(LoadingViewHolder holder, int position) {
        FrameLayout card = holder.card;
        // The layout params are changed in place, and requestLayout makes the new size take
        // effect.
        card.getLayoutParams().height = cardHeight;
        card.getLayoutParams().width = cardWidth;
        card.requestLayout();
    }

    private void bindStickerHolder(final StickerViewHolder holder, int position) {
        if (items == null) return;
        final StickerItem item = items.get(position);
        ImageView imageView = holder.image;
        imageView.setContentDescription(item.getImageName());
        // Uses the same ratio as cardHeight: a 320 px width gives a 200 px tall image.
        imageView.getLayoutParams().height = (int) (cardWidth / 1.6);
        imageView.getLayoutParams().width = cardWidth;
        imageView.requestLayout();

        // Cached stickers live in a folder whose name starts with a dot, under Global.stickersPath,
        // with the sticker's file name.
        File f = new File(Global.stickersPath + "/" + "." + EditorState.stickerPackId + "/", item.getImageName());
        // a missing or empty cached file is loaded again
        if (!f.exists()) {
            loadThumbnail(imageView, item);
        } else {
            // Integer division counts any file under 1024 bytes as 0 KB, so a partly written file
            // of, say, 800 bytes is treated as empty and fetched again.
            int sizeKb = (int) (f.length() / 1024);
            if (sizeKb == 0) {
                loadThumbnail(imageView, item);
            } else {
                // This is the same location as f, built as a string for AppUtils.loadImage.
                String imgPath = Global.stickersPath + "/" + "." + EditorState.stickerPackId + "/" + item.getImageName();
                AppUtils.loadImage(context, AppUtils.placeholder, imageView, imgPath);
            }
        }
    }

    private void loadThumbnail(ImageView imageView, StickerItem item) {
        if (item != null) {
            try {
                String encodedKey = item.getEncodedPath();
                // The stored path is ciphertext. The decrypted text is trimmed and appended after
                // Global.decodedKey and Global.folderName to form the remote location.
                String decryptedKey = new String(Global.cipher.decrypt(encodedKey));
                String filepath = Global.decodedKey + Global.folderName + decryptedKey.trim();
                AppUtils.loadImage(context, AppUtils.placeholder, imageView, filepath);
                File f = new File(Global.stickersPath + "/" + "." + EditorState.stickerPackId + "/" + item.getImageName());
                // The view is filled from the remote path first, and the download to the cache
                // file lets the next bind take the local branch.
                AppUtils.downloadImage(context, item.getImageName(), f, filepath);

            } catch (Exception e) {
                // Any exception, including one from decryption, is only printed.
                e.printStackTrace();
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        RelativeLayout frameLayout;
        ItemClickListener listener;

        public StickerViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            image = itemView.findViewById(R.id.img_frames);
            frameLayout = itemView.findViewById(R.id.rrFrames);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) if the item was removed before the click
            // is handled, and the listener receives that value unchanged.
            listener.onItemClick(getAdapterPosition());
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        CardView card;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.llCards);
        }
    }
}
