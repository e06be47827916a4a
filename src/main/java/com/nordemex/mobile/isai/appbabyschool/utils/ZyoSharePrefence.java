package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;

/** The app's stored preferences: the signed-in user, settings that override resource values. */
public class ZyoSharePrefence {

    private static final String NAME = "appbabyschool";

    public static String getStringValue(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setStringValue(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
