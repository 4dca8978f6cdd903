/*
 * Stand-in for the app's backend and a radio stream, on port 80 (stubs/hosts sends its host here):
 * java stubs/server/StubServer.java "First title" "Second title"
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * Serves three HTTP paths on port 80 from a cached thread pool: an ICY stream that cycles through
 * the given titles, a one-colour PNG cover for each title, and a per-radio_id counter kept in a
 * shared concurrent map and returned as JSON.
 */
public class StubServer {

    static final Map<String, Integer> trend = new ConcurrentHashMap<>();

    public static void main(String[] titles) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/stream", exchange -> stream(exchange, titles));
        server.createContext("/global/index.php/endpoint/cover", StubServer::cover);
        server.createContext("/global/index.php/endpoint/trend/radio", StubServer::trend);
        server.start();
    }

    static Map<String, String> form(String query) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = (pair + "=").split("=", 3);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** ICY stream: the titles in turn, about one a second, in metadata blocks between filler audio. */
    static void stream(HttpExchange exchange, String[] titles) throws IOException {
        exchange.getResponseHeaders().set("icy-metaint", "1024");
        exchange.sendResponseHeaders(200, 0);
        long start = System.currentTimeMillis();
        int sent = -1;
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                // Each 1024-byte audio block is all zero bytes rather than encoded sound, so a
                // player gets silence and only the metadata after it changes.
                out.write(new byte[1024]);
                int now = (int) ((System.currentTimeMillis() - start) / 1000 % titles.length);
                byte[] meta = now == sent ? new byte[0] : ("StreamTitle='" + titles[now] + "';").getBytes(StandardCharsets.UTF_8);
                sent = now;
                out.write((meta.length + 15) / 16);
                out.write(Arrays.copyOf(meta, (meta.length + 15) / 16 * 16));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away
        }
    }

    /** A 500x500 PNG of one colour worked out from the title. */
    static void cover(HttpExchange exchange) throws IOException {
        String title = form(exchange.getRequestURI().getRawQuery()).get("title");
        BufferedImage image = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[500 * 500];
        Arrays.fill(pixels, title.hashCode());
        image.setRGB(0, 0, 500, 500, pixels, 0, 500);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        answer(exchange, 200, png.toByteArray());
    }

    /** Counts radio_id (needs X-API-KEY); answers the counts. */
    static void trend(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!fields.containsKey("X-API-KEY") || !fields.containsKey("radio_id")) {
            answer(exchange, 401, new byte[0]);
            return;
        }
        trend.merge(fields.get("radio_id"), 1, Integer::sum);
        String json = trend.entrySet().stream().map(e -> "{\"radio_id\":\"" + e.getKey() + "\",\"count\":" + e.getValue() + "}")
                .collect(Collectors.joining(",", "[", "]"));
        answer(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }
}
