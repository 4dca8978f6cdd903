/*
 * A thin wrapper over the "prefs" preferences file: setInt writes with apply, and getInt answers 0
 * for a key that was never set.
 */
package example;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whole numbers the app keeps between starts.
 */
public class PrefsStore {

    private final SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public void setInt(String key, int value) {
        // apply updates the in-memory copy at once, so a getInt right after sees the new value
        // even before the disk write ends.
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
