// Stand-in for the colour picker library com.flask.colorpicker, written from the app's calls.
package com.flask.colorpicker;

/** Told each time a swatch is tapped. */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
