/*
 * A LinearLayoutManager that, after each scroll along its orientation, rescales every attached
 * child by how far its center lies from the middle of the viewport, shrinking it linearly toward
 * 0.75.
 */
package com.fenveno.photoframe.homeinterior.common;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterZoomLayoutManager extends LinearLayoutManager {

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (getOrientation() == RecyclerView.HORIZONTAL) {
			int scrolled = super.scrollHorizontallyBy(dx, recycler, state);

			// scale children from 1.0 at the center down to 0.75 at 1.5 times half the width
			float midpoint = getWidth() / 2.f;
			float threshold = midpoint * 1.5f;
			float start_scale = 1.f, target_scale = 0.75f;
			for (int i = 0 ; i < getChildCount(); ++i) {
				View child = getChildAt(i);
				// Distance is capped at threshold. With width 1000, midpoint 500 and threshold
				// 750, a child centered at 875 has d 375 and scale 1 - 0.25 × 375 / 750 = 0.875.
				float d = Math.min(threshold, Math.abs(midpoint - (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f));
				float scale = d * (target_scale - start_scale) / threshold + start_scale;
				child.setScaleX(scale);
				child.setScaleY(scale);
			}

			return scrolled;
		} else {
			// Scrolling across the orientation is refused by reporting 0 pixels moved.
			return 0;
		}
	}


	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (getOrientation() == RecyclerView.VERTICAL) {
			int scrolled = super.scrollVerticallyBy(dy, recycler, state);

			// scale children from 1.0 at the center down to 0.75 at 1.5 times half the height
			float midpoint = getHeight() / 2.f;
			float threshold = midpoint * 1.5f;
			float start_scale = 1.f, target_scale = 0.75f;
			for (int i = 0 ; i < getChildCount(); ++i) {
				View child = getChildAt(i);
				float d = Math.min(threshold, Math.abs(midpoint - (getDecoratedBottom(child) + getDecoratedTop(child)) / 2.f));
				float scale = d * (target_scale - start_scale) / threshold + start_scale;
				child.setScaleX(scale);
				child.setScaleY(scale);
			}
			return scrolled;
		} else {
			return 0;
		}
	}

	/**
	 * Protected, so only subclasses or this package can create it; LinearLayoutManager's
	 * one-argument constructor sets vertical orientation.
	 */
	protected CenterZoomLayoutManager() {
		super(null);
	}
}
