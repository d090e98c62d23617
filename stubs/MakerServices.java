/*
 * Stand-in for the app maker's services, which can't be had here: one small HTTP server on this
 * machine's loopback that answers at the paths the app names, whatever host a request names. The
 * app reaches it through the JVM's http.proxyHost/http.proxyPort.
 * - /check/checkUrl.php (the portal check) and /dev/extreme_iptv/getMacAddress.php (the MAC
 *   registry) are licence servers: they always refuse, whatever is asked.
 * - /dev/versionGet.php is a working update server: it answers with its own version number and a
 *   link to its APK file, which it serves at /dev/<the file's name>.
 * It prints each request it gets and keeps them in requests.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MakerServices {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public MakerServices(int port, final int version, final File apk) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
            System.out.println("stub: " + request);
            requests.add(request);
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/check/checkUrl.php")) {
                answer(exchange, "{\"status\":\"false\",\"message\":\"Not registered\"}");
            } else if (path.equals("/dev/extreme_iptv/getMacAddress.php")) {
                answer(exchange, "{\"status\":\"failed\",\"message\":\"MAC address not registered\"}");
            } else if (path.equals("/dev/versionGet.php")) {
                String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/dev/" + apk.getName();
                answer(exchange, "{\"status\":\"success\",\"data\":{\"current_version\":\""
                        + version + "\",\"download_apk_link\":\"" + link + "\"}}");
            } else if (path.equals("/dev/" + apk.getName()) && apk.exists()) {
                answer(exchange, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        answer(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }
}
