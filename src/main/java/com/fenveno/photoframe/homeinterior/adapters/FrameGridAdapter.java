/*
 * Fills a grid with frame thumbnails, each of width size and height size / 1.6, both fixed at
 * construction. Null list entries get loading cards of the same size. For a real item, each bind
 * checks the cache file in the kind-selected folder, under the hidden packageId subfolder. A
 * missing file or one under 1 KiB leads to a remote path built from the decrypted frame path,
 * which is shown and downloaded to that file, while a larger file is shown from disk. Taps go to
 * the listener with the adapter position.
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
import app.db.FrameItem;

import java.io.File;
import java.util.ArrayList;

public class FrameGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnFrameGridClickListener {
        void onFrameGridClick(int position);
    }

    /**
     * May be null; every method that reads it checks first, and getItemCount() then reports 0.
     */
    private ArrayList<FrameItem> items;
    Context context;
    int width;
    int height;
    int kind;
    private OnFrameGridClickListener listener;
    String folder;

    public FrameGridAdapter(ArrayList<FrameItem> items, Context context, int size, int kind, OnFrameGridClickListener listener) {
        this.items = items;
        this.context = context;
        this.width = size;
        // Computed once and truncated; for example, size 480 gives height 300, and later binds
        // reuse both values.
        this.height = (int)(size / 1.6);
        this.kind = kind;
        this.listener = listener;
        // kind 1 keeps frames under Global.wallpapersPath and any other value uses Global.framesPath,
        // always inside the dot-prefixed packageId folder.
        if (kind == 1)
            folder = Global.wallpapersPath;
        else
            folder = Global.framesPath;
    }

    /**
     * Loading cards get the same pixel size as frame thumbnails.
     */
    private void bindLoadingHolder(FrameGridLoadingViewHolder holder, int position) {
        FrameLayout wrapper = holder.card;
        wrapper.getLayoutParams().height = height;
        wrapper.getLayoutParams().width = width;
        wrapper.requestLayout();
    }

    /**
     * The target File and the name argument are both the item's name. Any exception is only
     * printed.
     */
    private void downloadAndShow(int position, ImageView iv) {
        try {
            if (items != null) {
                String folderNamePath = items.get(position).getFramePath();
                String decrypted = new String(Global.cipher.decrypt(folderNamePath));
                // The decrypted frame path completes the remote path on its own; nothing is
                // appended after it.
                final String path = Global.decodedKey + Global.folderName + decrypted.trim();
                AppUtils.loadImage(context, AppUtils.placeholder, iv, path);

                // packageId is read at call time, so the cache location follows EditorState's
                // current value.
                File write = new File(folder + "/." + EditorState.packageId + "/" + items.get(position).getFrameName());
                AppUtils.downloadImage(context, items.get(position).getFrameName(), write, path);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindFrameHolder(FrameGridViewHolder holder, int position) {

        if (items == null)
            return;

        ImageView thumb = holder.imageView;

        // The frame name doubles as the accessibility description of the thumbnail.
        thumb.setContentDescription(items.get(position).getFrameName());

        thumb.getLayoutParams().height = height;
        thumb.getLayoutParams().width = width;
        thumb.requestLayout();

        // Built from the same folder, packageId and name as the download target, so a finished
        // download is found on a later bind.
        File ff= new File(folder + "/." + EditorState.packageId + "/", items.get(position).getFrameName());
        if(!ff.exists()) {
            downloadAndShow(position, thumb);
        }
        else {
            // Whole KiB, rounded down: 1023 bytes gives 0 and triggers a new download, while 1024
            // bytes gives 1 and is shown from disk.
            int size = (int) (ff.length() / 1024);
            if(size == 0) {
                downloadAndShow(position, thumb);
            }
            else {
                final String path = folder + "/." + EditorState.packageId + "/" + items.get(position).getFrameName();
                AppUtils.loadImage(context, AppUtils.placeholder, thumb, path);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // With items null, getItemCount() returns 0, so RecyclerView does not reach this branch.
        if (items == null)
            return 1;
        else {
            FrameItem item = items.get(position);
            // Null entries map to type 1, the loading card.
            return item != null ? 0 : 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chooses the bind by holder class, which onCreateViewHolder() picked from the view type.
        if (holder instanceof FrameGridViewHolder) {
            bindFrameHolder((FrameGridViewHolder) holder, position);
        }
        else if (holder instanceof FrameGridLoadingViewHolder) {
            bindLoadingHolder((FrameGridLoadingViewHolder) holder, position);
        }
    }

    /**
     * Type 0 inflates the frame card and any other value inflates the loading card, matching getItemViewType().
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cards_layout_frames, parent, false);
            return new FrameGridViewHolder(view, listener);
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cards_layout_loading, parent, false);
            return new FrameGridLoadingViewHolder(view);
        }
    }

    public static class FrameGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        RelativeLayout container;
        OnFrameGridClickListener listener;

        public FrameGridViewHolder(View itemView, OnFrameGridClickListener listener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_frames);
            container = itemView.findViewById(R.id.rrFrames);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) for a removed row and is passed on
            // unchecked.
            listener.onFrameGridClick(getAdapterPosition());
        }
    }

    /**
     * Non-static inner class, so each instance references the adapter.
     */
    private class FrameGridLoadingViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        public FrameGridLoadingViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.llCards);
        }
    }
}
