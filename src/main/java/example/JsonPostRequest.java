/*
 * A Volley request that decodes the answer's bytes as text and hands that String to the
 * ResponseListener; failures go to the ErrorListener given to Volley's base constructor.
 */
package example;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * A request whose body is the form from getParams; the listener gets the answer's body as a String.
 */
public class JsonPostRequest extends Request<Object> {

    private final RequestCallbacks.ResponseListener listener;

    public JsonPostRequest(int method, String url, RequestCallbacks.ResponseListener listener, RequestCallbacks.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        // HttpHeaderParser takes the charset from Content-Type and falls back to ISO-8859-1 when
        // none is named.
        String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)));
        // Passing the parsed cache headers lets the shared queue cache the answer under Volley's
        // usual rules.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        // Volley calls this on the main thread, only after parseNetworkResponse succeeded.
        listener.onResponse(response);
    }
}
