/*
 * Lists font names as text cards from the shared static fonts array and reports taps by adapter
 * position. The width passed to the constructor picks the style. Above zero, only the card width
 * is set; otherwise the card gets the given height, a white background and black text.
 */
package com.fenveno.photoframe.homeinterior.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.photoframe.homeinterior.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    public interface OnFontClickListener {
        void onFontClick(int position);
    }

    /**
     * Static, so each new FontAdapter replaces the array for every instance, and getItemCount() reads
     * whichever was set last.
     */
    public static String[] fonts;
    /**
     * Pixel sizes; width > 0 selects the width-only style in onBindViewHolder(), and height is
     * used only when width is zero or negative.
     */
    Context context;
    int width;
    int height;
    private OnFontClickListener listener;

    /**
     * names must be non-null, because getItemCount() reads its length.
     */
    public FontAdapter(String[] names, Context context, int w, int h, OnFontClickListener listener) {
        fonts = names;
        this.context = context;
        width = w;
        height = h;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return fonts.length;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        TextView nameView= holder.nameView;
        FrameLayout wrapper = holder.cardView;
        LinearLayout ll = holder.layout;

        nameView.setText(fonts[position]);

        // The style depends only on constructor values, so every row of one adapter takes the same
        // branch and recycled rows never need the other branch's colors reset.
        if (width > 0) {
            wrapper.getLayoutParams().width = width;
            wrapper.requestLayout();
        }
		else {
            ll.setBackgroundColor(context.getResources().getColor(R.color.white));
            wrapper.getLayoutParams().height = height;
            wrapper.requestLayout();
            nameView.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cards_layout_fonts, parent, false);
        return new FontViewHolder(view, listener);
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter instance.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        CardView cardView;
        LinearLayout layout;
        OnFontClickListener listener;

        public FontViewHolder(View itemView, OnFontClickListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_name);
            cardView = itemView.findViewById(R.id.rrSubCategory);
            layout = itemView.findViewById(R.id.llHolder);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) if the row was removed; it is
            // passed on unchecked.
            listener.onFontClick(getAdapterPosition());
        }
    }
}
