/*
 * Names Volley's two listener types so the app's request classes can take them as parameters; each
 * has a single method, so a lambda fits.
 */
package example;

import com.android.volley.Response;

/**
 * The listeners of the app's requests: Volley's response and error listeners.
 */
public class RequestCallbacks {

    public interface ResponseListener extends Response.Listener<Object> {
    }

    public interface ErrorListener extends Response.ErrorListener {
    }
}
