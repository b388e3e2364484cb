/*
 * Stand-in for the apps server behind http://api.example/api/apps/appsapi.php, which can't be
 * reached here: a small local HTTP server on this machine that serves the JSON array of
 * apps.json beside this file and the icon images under icons/. Runs and tests point the host
 * api.example at 127.0.0.1 with -Djdk.net.hosts.file; the URL in the app stays as it is.
 */
package appsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppsServer {
    /**
     * Starts the server on port 80 once per JVM; later calls keep the running one. The mark is a
     * system property, since each Robolectric sandbox loads this class anew.
     */
    public static synchronized void start(final File dir) throws IOException {
        if (System.getProperty("appsserver.running") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = path.equals("/api/apps/appsapi.php") ? new File(dir, "apps.json")
                        : path.matches("/icons/[\\w.-]+\\.png") ? new File(dir, path) : null;
                if (file == null || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".png") ? "image/png" : "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty("appsserver.running", "true");
    }
}
