/*
 * Stands for the Font Squirrel web API the Font Manager names (https://www.fontsquirrel.com,
 * FontManager.FONTS_URL): /api/classifications, /api/fontlist/all, /api/familyinfo/<family>,
 * /fonts/download/<family> (a zip of the family's font files), the family page /fonts/<family>
 * and the listing images, over HTTP on 127.0.0.1. Every answer is built from one folder: its
 * catalogue.json (families, each naming its font files) and the font files, looked up in the
 * folder and then among the DejaVu fonts of this machine. Started by the tests that need it and
 * by StartApp.
 */
package fontsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FontsServer {
    public static final File DATA = new File("stubs/fontsserver/data");
    static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu");
    private static HttpServer server;
    private static File folder;
    private static int port;

    private FontsServer() {
    }

    /** Starts the server on DATA once; see start(File). */
    public static String start() throws IOException {
        return start(DATA);
    }

    /**
     * Starts the server once (later calls only change the folder; after stop() it starts again on
     * the same port, as the app reads the URL once), points multilayerphoto.fonts.url at it and
     * returns that URL.
     */
    public static synchronized String start(File dataFolder) throws IOException {
        folder = dataFolder;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", FontsServer::serve);
            server.start();
            port = server.getAddress().getPort();
        }
        String url = "http://127.0.0.1:" + port;
        System.setProperty("multilayerphoto.fonts.url", url);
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
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        try {
            JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(new File(folder, "catalogue.json").toPath()), StandardCharsets.UTF_8));
            JSONArray answer = new JSONArray();
            if (path.equals("/api/classifications")) {
                LinkedHashSet<String> names = new LinkedHashSet<>();
                for (int i = 0; i < catalogue.length(); i++) names.add(catalogue.getJSONObject(i).getString("classification"));
                for (String name : names) answer.put(new JSONObject().put("name", URLEncoder.encode(name, "UTF-8")));
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/api/fontlist/all")) {
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject family = catalogue.getJSONObject(i);
                    answer.put(new JSONObject().put("family_name", family.getString("family_name"))
                            .put("family_urlname", family.getString("family_urlname"))
                            .put("classification", family.getString("classification"))
                            .put("family_count", family.getJSONArray("files").length()));
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                String[] parts = path.split("/");
                JSONObject family = parts.length > 0 ? find(catalogue, parts[parts.length - 1].replaceFirst("\\.png$", "")) : null;
                if (family == null) {
                    body = null;
                } else if (path.startsWith("/api/familyinfo/")) {
                    String image = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + family.getString("family_urlname") + ".png";
                    JSONArray files = family.getJSONArray("files");
                    for (int i = 0; i < files.length(); i++) {
                        answer.put(new JSONObject().put("family_name", family.getString("family_name"))
                                .put("filename", files.getString(i)).put("listing_image", image));
                    }
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/fonts/download/")) {
                    type = "application/zip";
                    body = zip(family.getJSONArray("files"));
                } else if (path.startsWith("/images/")) {
                    type = "image/png";
                    body = image(family);
                } else if (path.startsWith("/fonts/")) {
                    // A bare page of the family name and its files, where Font Squirrel serves its
                    // full family page.
                    type = "text/html; charset=utf-8";
                    body = ("<html><body><h1>" + family.getString("family_name") + "</h1>" + family.getJSONArray("files").join(", ")
                            + "</body></html>").getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject find(JSONArray catalogue, String urlname) throws Exception {
        for (int i = 0; i < catalogue.length(); i++) {
            if (catalogue.getJSONObject(i).getString("family_urlname").equals(urlname)) return catalogue.getJSONObject(i);
        }
        return null;
    }

    private static File fontFile(String name) {
        File file = new File(folder, name);
        return file.isFile() ? file : new File(DEJAVU, name);
    }

    private static byte[] zip(JSONArray files) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < files.length(); i++) {
                zip.putNextEntry(new ZipEntry(files.getString(i)));
                zip.write(Files.readAllBytes(fontFile(files.getString(i)).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The listing image: the family name written in its first font, black on white. */
    private static byte[] image(JSONObject family) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, fontFile(family.getJSONArray("files").getString(0))).deriveFont(24f);
        BufferedImage image = new BufferedImage(320, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 40);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.drawString(family.getString("family_name"), 6, 30);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
