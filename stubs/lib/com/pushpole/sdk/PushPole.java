/*
 * Stand-in for the PushPole push-notification SDK (com.pushpole.sdk), which no package registry
 * here serves. There is no push service to register with, so the install's id is a random UUID
 * made once and kept in the app's SharedPreferences.
 */
package com.pushpole.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushPole {

    public static void initialize(Context context, boolean showDialogOnError) {
        getId(context);
    }

    /** The same id for every call until the app's data is cleared. */
    public static synchronized String getId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pushpole", Context.MODE_PRIVATE);
        String id = pref.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.edit().putString("id", id).apply();
        }
        return id;
    }
}
