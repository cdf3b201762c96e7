/*
 * Stand-in for the watch maker's firmware server, not the real service: a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver). The version check (check.php?devicemodel=&ver=&did=) answers from its own list of the
 * newest firmware per device model: that firmware's description as JSON (Version, FileName, FileSize, FileURL), or an
 * empty answer for a model it has no firmware for. The firmware files are served under /firmware/: DFU packages as
 * Nordic's DFU library reads them (a zip of manifest.json, the application image and its init packet; the init packet
 * in this stand-in's own format: version and image size, little-endian); a file it does not have is answered 404.
 * It keeps the parameters of each check it was asked.
 */
package fw;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FirmwareServer {

    /** the newest firmware of each model: its version and file */
    public final Map<String, Integer> versions = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** the parameters of each version check, in order */
    public final List<Map<String, String>> checks = new ArrayList<>();
    private final HttpServer server;

    public FirmwareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ota2/ctupgrade/check.php", this::check);
        server.createContext("/firmware/", this::file);
        server.start();
    }

    /** the check URL for ProductConfig.HTTP_URL_FIRMWARE_UPGRADE (the code's own format, on this host) */
    public String checkUrl() {
        return base() + "/ota2/ctupgrade/check.php?devicemodel=%s&ver=%d&did=%s";
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** offers firmware version `version` for `model`: a DFU package of an image and its init packet */
    public void offer(String model, int version) {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            byte[] image = new byte[6144]; // two of the DFU target's 4 kB data objects
            for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 31 + version);
            put(out, "manifest.json", ("{\"manifest\":{\"application\":{\"bin_file\":\"application.bin\","
                    + "\"dat_file\":\"application.dat\"}}}").getBytes(StandardCharsets.UTF_8));
            put(out, "application.dat", java.nio.ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                    .putInt(version).putInt(image.length).array());
            put(out, "application.bin", image);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        versions.put(model, version);
        files.put(fileName(model, version), zip.toByteArray());
    }

    private static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    private static String fileName(String model, int version) {
        return model + "_V" + version + ".zip";
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        synchronized (checks) {
            checks.add(query);
        }
        String model = query.get("devicemodel");
        Integer version = model == null ? null : versions.get(model);
        String body = "";
        if (version != null) {
            String name = fileName(model, version);
            body = "{\"DeviceType\":\"" + model + "\",\"Version\":" + version + ",\"FileName\":\"" + name
                    + "\",\"FileSize\":" + files.get(name).length + ",\"FileURL\":\"" + base() + "/firmware/" + name + "\"}";
        }
        answer(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] data = files.get(exchange.getRequestURI().getPath().substring("/firmware/".length()));
        answer(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
