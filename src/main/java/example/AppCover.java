/*
 * Builds a cover URL from the encoded title and sends a Volley ImageRequest through
 * AppController's shared queue, handing the decoded bitmap or null to the caller's callback.
 */
package example;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.myradio.fm.AppController;

/**
 * Fetches the cover of a track title from the app's backend.
 */
public class AppCover {

    private static final String COVER_URL = "http://app.radioapp.example/global/index.php/endpoint/cover?title=";

    public interface CoverCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * The callback gets the cover, at most 500x500, on the main thread, or null when there is none.
     */
    public static void loadCover(String title, final CoverCallback callback, Context context) {
        // Uri.encode percent-escapes the title so it stays a single query value, e.g. "First
        // title" becomes First%20title.
        ImageRequest request = new ImageRequest(COVER_URL + Uri.encode(title), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                callback.onBitmapLoaded(bitmap);
            }
        }, 500, 500, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or decode failure arrives as null, so the caller handles it the same
                // way as a missing cover.
                callback.onBitmapLoaded(null);
            }
        });
        // Uses the app-wide queue, so AppController.onCreate must have run; the context argument
        // is not used.
        AppController.getInstance().addToRequestQueue(request);
    }
}
