// Stand-in for the sticker view library com.xiaopo.flying.sticker, written from the app's calls.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** What a BitmapStickerIcon does to the current sticker while a finger presses it. */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
