/*
 * Holds the app-wide singleton, set in onCreate, and one Volley request queue that every request
 * in the app shares; AppCover, ImageLoader and the tests all send through addToRequestQueue.
 */
package com.myradio.fm;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;
    private boolean playing;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is built on the first request, with the application context so it outlives any
        // activity; every later request joins that same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
