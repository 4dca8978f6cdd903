/*
 * Counts how often the app comes to the front, in the shared "prefs" store under appStarts;
 * MainActivity.onStart increments it.
 */
package example;

import android.content.Context;

/**
 * How many times the app has come to the front. Kept apart from the "appCount" that RadioFragment
 * saves when an ad is clicked, so the two can be compared.
 */
public class AppCounter {

    private static final String KEY = "appStarts";

    public static int getAppCount(Context context) {
        return new PrefsStore(context).getInt(KEY);
    }

    public static void countStart(Context context) {
        // Reads then writes; PrefsStore answers 0 for an unset key, so the first call stores 1.
        new PrefsStore(context).setInt(KEY, getAppCount(context) + 1);
    }
}
