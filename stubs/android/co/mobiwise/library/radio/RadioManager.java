/*
 * Stand-in for the radio library's manager. A host without speakers plays nothing aloud: it reads
 * the stream with ICY metadata, drops the audio and reports each StreamTitle it carries.
 */
package co.mobiwise.library.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RadioManager {

    private static RadioManager instance;
    private final Context context;
    private final List<RadioListener> listeners = new CopyOnWriteArrayList<RadioListener>();
    private boolean connected, logging, notificationEnabled;
    private volatile HttpURLConnection stream;

    private RadioManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RadioManager with(Context context) {
        if (instance == null)
            instance = new RadioManager(context);
        return instance;
    }

    public static void flush() {
        instance = null;
    }

    /**
     * This only sets a flag, unlike the library, which binds its player service; startRadio here
     * never checks the flag.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        stopRadio();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void registerListener(RadioListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(RadioListener listener) {
        listeners.remove(listener);
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public void enableNotification(boolean enabled) {
        notificationEnabled = enabled;
    }

    public boolean isPlaying() {
        return stream != null;
    }

    public void startRadio(final String url) {
        stopRadio();
        if (logging)
            Log.d("RadioManager", "start " + url);
        for (RadioListener listener : listeners)
            listener.onRadioLoading();
        try {
            stream = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            stream = null;
        }
        final HttpURLConnection own = stream;
        new Thread() {
            @Override
            public void run() {
                play(own);
            }
        }.start();
    }

    public void stopRadio() {
        HttpURLConnection playing = stream;
        stream = null;
        if (playing != null) {
            playing.disconnect();
            for (RadioListener listener : listeners)
                listener.onRadioStopped();
        }
    }

    public void updateNotification(String title, String subtitle, int icon, Bitmap art) {
        if (!notificationEnabled)
            return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("radio", "Radio", NotificationManager.IMPORTANCE_LOW));
        manager.notify(1, new Notification.Builder(context, "radio").setContentTitle(title).setContentText(subtitle)
                .setSmallIcon(icon).setLargeIcon(art).build());
    }

    /** Until stopRadio: icy-metaint audio bytes, a length byte (x16), metadata: StreamTitle='Song';. */
    private void play(HttpURLConnection own) {
        try {
            own.setRequestProperty("Icy-MetaData", "1");
            DataInputStream in = new DataInputStream(own.getInputStream());
            for (RadioListener listener : listeners)
                listener.onRadioStarted();
            byte[] audio = new byte[own.getHeaderFieldInt("icy-metaint", 4096)];
            while (stream == own) {
                in.readFully(audio);
                byte[] meta = new byte[in.readUnsignedByte() * 16];
                in.readFully(meta);
                String text = new String(meta, "UTF-8");
                int start = text.indexOf("StreamTitle='") + 13, end = text.indexOf("';", start);
                if (start >= 13 && end >= start) {
                    for (RadioListener listener : listeners)
                        listener.onMetaDataReceived("StreamTitle", text.substring(start, end));
                }
            }
        } catch (Exception e) {
            if (stream == own) {
                stream = null;
                for (RadioListener listener : listeners)
                    listener.onError();
            }
        }
    }
}
