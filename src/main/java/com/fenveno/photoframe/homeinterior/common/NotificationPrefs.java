/*
 * Keeps notification flags as booleans in the private "default_notifications" SharedPreferences
 * file, keyed by topic or other name. subscribeToTopic() marks a topic true only after Firebase
 * reports that the subscription succeeded.
 */
package com.fenveno.photoframe.homeinterior.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationPrefs {

    public static void subscribeToTopic(final String topic, final Context context) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // A failed subscription writes nothing, so the flag keeps its earlier value or
                // stays absent.
                if (task.isSuccessful()) {
                    putBooleanPref(topic, true, context);
                }
            }
        });
    }

    public static Boolean getBooleanPref(String key, Boolean defaultValue, Context context) {
        SharedPreferences pref = context.getSharedPreferences("default_notifications", Context.MODE_PRIVATE);
        // An absent key yields the caller's default, which may be null since the type is Boolean.
        if (pref.contains(key)) {
            return pref.getBoolean(key, defaultValue);
        }
        else {
            return defaultValue;
        }
    }

    public static boolean putBooleanPref(String key, Boolean value, Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences("default_notifications", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            // commit() writes synchronously and its result is ignored, so true only means no
            // exception was thrown.
            editor.commit();

            return true;
        }
        catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }
}
