/*
 * A small builder: with returns a fresh loader and keeps no reference to the fragment, load and
 * placeholder set fields, and into first shows the placeholder, then queues a Volley request that
 * swaps in the bitmap.
 */
package example;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.myradio.fm.AppController;

/**
 * Shows a placeholder in an image view at once, then the image from a URL if it arrives.
 */
public class ImageLoader {

    private String url;
    private int placeholder;

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader placeholder(int drawable) {
        placeholder = drawable;
        return this;
    }

    /**
     * Call load and placeholder before this. Sizes 0,0 make Volley decode at full size, and since
     * there is no error listener a failed load leaves the placeholder showing.
     */
    public void into(final ImageView view) {
        view.setImageResource(placeholder);
        AppController.getInstance().addToRequestQueue(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        }, 0, 0, null, null));
    }
}
