/*
 * Stands for the packs server the app names (http://packs.example/_app/packs, PackManager.PACKS_URL):
 * serves packs_multilayer.txt and pack<id>m.png / pack<id>b.png from the folder data/ beside this
 * file, over HTTP on 127.0.0.1. Started by the tests that need it and by StartApp.
 */
package packsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class PacksServer {
    static final String PATH = "/_app/packs";
    static final File DATA = new File("stubs/packsserver/data");
    private static HttpServer server;
    private static int port;

    private PacksServer() {
    }

    /**
     * Starts the server, on the port it had before when restarted (the app reads the URL once),
     * points multilayerphoto.packs.url at it and returns that URL.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext(PATH + "/", PacksServer::serve);
            server.start();
            port = server.getAddress().getPort();
        }
        String url = "http://127.0.0.1:" + port + PATH;
        System.setProperty("multilayerphoto.packs.url", url);
        return url;
    }

    /** Stops the server: its address then refuses connections. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length() + 1);
        File file = new File(DATA, name);
        if (name.contains("/") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
