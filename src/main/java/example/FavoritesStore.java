/*
 * Keeps favourites in the "favorites" preferences file, one string per station id.
 */
package example;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The favourite stations, kept between starts, one entry per station id.
 */
public class FavoritesStore {

    private final SharedPreferences prefs;

    public FavoritesStore(Context context) {
        prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public boolean canAdd(String id) {
        // An id already present blocks a second add; addItem itself overwrites without checking.
        return !prefs.contains(id);
    }

    public void addItem(String name, String url, String image, String id) {
        // Name, URL and image are joined by newlines into one value under the id; apply writes it
        // in the background.
        prefs.edit().putString(id, name + "\n" + url + "\n" + image).apply();
    }
}
