/*
 * Static helpers that check a text, show a short toast and read a string resource through a given
 * Context.
 */
package com.belrorio.notificationgenerator.util;

import android.content.Context;
import android.widget.Toast;

public class Globals {

    /**
     * A value worth showing: not null and not empty.
     */
    public static boolean isValidValue(CharSequence value) {
        // Whitespace counts as content, so a single space passes.
        return value != null && value.length() > 0;
    }

    public static void showToastMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getStringFromResources(int resId, Context context) {
        return context.getResources().getString(resId);
    }
}
