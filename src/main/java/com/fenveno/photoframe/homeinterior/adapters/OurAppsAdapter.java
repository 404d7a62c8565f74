/*
 * Binds a list of AdPlacement entries to cards in a RecyclerView. onCreateViewHolder inflates the
 * category card. onBindViewHolder sets the name, resizes the card to itemSize on both sides and
 * loads the image through AppUtils.loadImage. The holder's click handler opens the entry's url
 * with ACTION_VIEW. The holder is an inner class, so it reads items and activity straight from the
 * adapter.
 */
package com.fenveno.photoframe.homeinterior.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.photoframe.homeinterior.R;

import app.db.AdPlacement;
import app.db.AppUtils;

import java.util.ArrayList;

/**
 * The promoted apps on the exit screen, each a square card of the given size with the app's image
 * and name, in the category card layout. A tap opens the app's url.
 */
public class OurAppsAdapter extends RecyclerView.Adapter<OurAppsAdapter.AppViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, and holder positions index straight into
     * it.
     */
    private final ArrayList<AdPlacement> items;
    Activity activity;
    int itemSize;

    public OurAppsAdapter(ArrayList<AdPlacement> items, Activity activity, int size) {
        this.items = items;
        this.activity = activity;
        this.itemSize = size;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_category, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AdPlacement item = items.get(position);
        holder.titleView.setText(item.getAppName());
        // Both sides are set on every bind because a recycled card may still carry another size;
        // requestLayout makes the changed params take effect.
        holder.cardView.getLayoutParams().width = itemSize;
        holder.cardView.getLayoutParams().height = itemSize;
        holder.cardView.requestLayout();
        AppUtils.loadImage(activity, AppUtils.placeholder, holder.imageView, item.getAppImage());
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView imageView;
        View cardView;

        public AppViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_category_name);
            imageView = itemView.findViewById(R.id.img_category);
            cardView = itemView.findViewById(R.id.rrCategory);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it follows the item the holder shows now
            // rather than the one it was created for.
            try {
                // The catch covers devices where no app handles the link.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(getAdapterPosition()).getAppUrl())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
