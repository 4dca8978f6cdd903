/*
 * A single, process-wide RadioListener that writes each radio callback to logcat under the tag
 * RadioEventLogger. The test counts its "loading" and "error" lines to see how many listeners a
 * manager holds and whether a stream failed.
 */
package example;

import android.content.Context;
import android.util.Log;

import co.mobiwise.library.radio.RadioListener;

/**
 * Logs every radio event it is told of.
 */
public class RadioEventLogger implements RadioListener {

    private static final String TAG = "RadioEventLogger";
    private static RadioEventLogger instance;

    /**
     * The context is not used; the first call creates the instance and every caller gets that same
     * object.
     */
    public static RadioEventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new RadioEventLogger();
        }
        return instance;
    }

    @Override
    public void onRadioLoading() {
        Log.i(TAG, "loading");
    }

    @Override
    public void onRadioConnected() {
        Log.i(TAG, "connected");
    }

    @Override
    public void onRadioStarted() {
        Log.i(TAG, "started");
    }

    @Override
    public void onRadioStopped() {
        Log.i(TAG, "stopped");
    }

    @Override
    public void onMetaDataReceived(String key, String value) {
        // Key and value are logged as given, so a null shows as the text null.
        Log.i(TAG, "metadata " + key + "=" + value);
    }

    @Override
    public void onError() {
        Log.e(TAG, "error");
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        Log.i(TAG, "audio session " + audioSessionId);
    }
}
