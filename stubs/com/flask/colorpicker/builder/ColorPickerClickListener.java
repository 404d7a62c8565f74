// Stand-in for the colour picker library com.flask.colorpicker, written from the app's calls.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** Told the chosen colour, and every colour shown, when the dialog's positive button is pressed. */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
