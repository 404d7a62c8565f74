/*
 * Shows a message in a short, centered toast built from the custom toast layout.
 */
package com.fenveno.photoframe.homeinterior.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenveno.photoframe.homeinterior.R;

public class ToastHelper {

    public static void showToast(Activity activity, String msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // With a non-null custom_toast_container, the layout is attached to it and the container
        // is returned, so txtNotifyMsg is looked up inside it.
        View toastLayout = inflater.inflate(R.layout.toast_layout, (ViewGroup)activity.findViewById(R.id.custom_toast_container));
        AppCompatTextView tv = toastLayout.findViewById(R.id.txtNotifyMsg);
        tv.setText(msg);

        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastLayout);
        toast.show();
    }
}
