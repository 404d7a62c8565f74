/*
 * Shows frame thumbnails at a width of size and a height of size / 1.6, with null list entries
 * drawn as loading cards. Each bind of a real item looks for the image under its frame name, in
 * the folder chosen by mode, inside the hidden packageId subfolder. If that file is missing or
 * under 1 KiB, the decrypted frame path becomes a remote path that is both shown and downloaded
 * into that cache file; otherwise the cached file is shown. A tap reports the adapter position to
 * the listener.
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

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnFrameClickListener {
        void onFrameClick(int position);
    }

    /**
     * May be null; every method that reads it checks first, and getItemCount() then returns 0.
     */
    private ArrayList<FrameItem> items;
    Context context;
    /**
     * Thumbnail width in pixels; the height is derived from it on each bind.
     */
    int size = 0;
    int mode;
    private OnFrameClickListener listener;
    String folder;

    /**
     * mode 1 keeps frames under Global.wallpapersPath and any other value uses Global.framesPath.
     * Files go in the dot-prefixed packageId subfolder.
     */
    public FrameAdapter(ArrayList<FrameItem> items, Context context, int size, int mode, OnFrameClickListener listener) {
        this.items = items;
        this.context = context;
        this.size = size;
        this.mode = mode;
        this.listener = listener;
        if (mode == 1)
            folder = Global.wallpapersPath;
        else
            folder = Global.framesPath;
    }

    private void bindLoadingHolder(FrameLoadingViewHolder holder, int position) {
        FrameLayout wrapper = holder.card;
        // Height is size / 1.6 truncated to int; for example, 320 px wide gives 200 px high.
        wrapper.getLayoutParams().height = (int)(size / 1.6);
        wrapper.getLayoutParams().width = size;
        wrapper.requestLayout();
    }

    private void downloadAndShow(int position, ImageView iv) {
        try {
            if (items != null) {
                String folderNamePath = items.get(position).getFramePath();
                String decrypted = new String(Global.cipher.decrypt(folderNamePath));
                // Unlike the category thumbnails, the decrypted frame path forms the whole tail of
                // the remote path; no file name is appended.
                final String path = Global.decodedKey + Global.folderName + decrypted.trim();
                AppUtils.loadImage(context, AppUtils.placeholder, iv, path);

                // EditorState.packageId is read at call time, so the cache folder follows its
                // current value.
                File write = new File(folder + "/." + EditorState.packageId + "/" + items.get(position).getFrameName());
                String fileName = items.get(position).getFrameName();
                AppUtils.downloadImage(context, fileName, write, path);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindFrameHolder(FrameViewHolder holder, int position) {
        if (items == null)
            return;

        ImageView thumb = holder.imageView;

        thumb.setContentDescription(items.get(position).getFrameName());

        thumb.getLayoutParams().height = (int)(size / 1.6);
        thumb.getLayoutParams().width = size;
        thumb.requestLayout();

        // Uses the same folder/.packageId/name layout as the download target, so a completed
        // download is found here on the next bind.
        File ff= new File(folder + "/." + EditorState.packageId + "/", items.get(position).getFrameName());
        if(!ff.exists()) {
            downloadAndShow(position, thumb);
        }
        else {
            // The cached file's KiB count; 0 (under 1024 bytes) triggers a fresh download.
            int sizeKb = (int) (ff.length() / 1024);
            if(sizeKb == 0) {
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
        // With items null, getItemCount() returns 0, so RecyclerView does not ask for a type here.
        if (items == null)
            return 1;
        else {
            FrameItem item = items.get(position);
            // A null entry in the list is shown as a loading card (type 1) rather than a frame.
            return item != null ? 0 : 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch follows the holder class created in onCreateViewHolder(): type 0 gets a frame holder, any other
        // type a loading holder.
        if (holder instanceof FrameViewHolder) {
            bindFrameHolder((FrameViewHolder) holder, position);
        }
        else if (holder instanceof FrameLoadingViewHolder) {
            bindLoadingHolder((FrameLoadingViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 becomes a clickable FrameViewHolder; every other type becomes a
        // FrameLoadingViewHolder with no click handling.
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cards_layout_frames, parent, false);
            return new FrameViewHolder(view, listener);
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cards_layout_loading, parent, false);
            return new FrameLoadingViewHolder(view);
        }
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        RelativeLayout container;
        OnFrameClickListener listener;

        public FrameViewHolder(View itemView, OnFrameClickListener listener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_frames);
            container = itemView.findViewById(R.id.rrFrames);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // May pass RecyclerView.NO_POSITION (-1) for a removed row; it is not checked here.
            listener.onFrameClick(getAdapterPosition());
        }
    }

    /**
     * Non-static, so it holds a reference to the adapter; its only view is the card that
     * bindLoadingHolder() resizes.
     */
    private class FrameLoadingViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        public FrameLoadingViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.llCards);
        }
    }
}
