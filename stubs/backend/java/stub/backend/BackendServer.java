/*
 * Stand-in for the app's backend, which can't be had here: a small working HTTP server on the
 * JDK's com.sun.net.httpserver, serving the URLs the app builds (PATH http://localhost:8765/api/,
 * /notification/, /download/, /terms). The state and the work are in Backend; this class routes,
 * decodes bodies (in the charset they declare, else ISO-8859-1) and answers in UTF-8.
 *
 * Tests: BackendServer server = BackendServer.start(8765); ... server.stop();
 * By hand: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.backend.BackendServer
 * Data file: stubs/backend/data.json from the working directory, or -Dstub.backend.data=PATH.
 */
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DATA_PROPERTY = "stub.backend.data";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final boolean verbose;

    private BackendServer(HttpServer http, ExecutorService pool, Backend backend, boolean verbose) {
        this.http = http;
        this.pool = pool;
        this.backend = backend;
        this.verbose = verbose;
    }

    /** Starts a fresh server on 127.0.0.1:port, seeded from the data file. */
    public static BackendServer start(int port) throws IOException {
        return start(port, dataFile(), false);
    }

    private static BackendServer start(int port, Path dataFile, boolean verbose) throws IOException {
        Backend backend;
        try {
            backend = new Backend(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("Cannot read seed data " + dataFile + ": " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        BackendServer server = new BackendServer(http, pool, backend, verbose);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = start(port, dataFile(), true);
        System.out.println("Stand-in backend on http://localhost:" + port + "/ (data: " + dataFile() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------
    // Reads for tests: did a create / PUT / upload / cancel / notification land?
    // ---------------------------------------------------------------------------------------

    /**
     * A copy of a stored object, with the keys as the app writes them, or null. Kinds: Address,
     * Property, Contact, Person, Request, WorkOrder (as the app's objectName), and Notification
     * (by woid: {"woid","platform","token"}).
     */
    public JSONObject getObject(String kind, String id) {
        try {
            return backend.getObject(kind, id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ids of one kind, in creation order (seeded first). */
    public List<String> getIds(String kind) {
        return backend.getIds(kind);
    }

    /** The bytes of each file uploaded for a request, in upload order. */
    public List<byte[]> getUploads(String requestId) {
        List<byte[]> result = new ArrayList<>();
        for (Backend.Upload u : backend.getUploads(requestId)) {
            result.add(u.bytes.clone());
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Routing
    // ---------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String[] seg = path.substring(1).split("/");
            byte[] body = readAll(ex.getRequestBody());
            if (verbose) {
                boolean text = body.length < 4000 && !String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"))
                        .startsWith("multipart/");
                System.out.println(method + " " + ex.getRequestURI() + " "
                        + (text ? new String(body, charset(ex)) : "(" + body.length + " bytes)"));
            }

            if (seg.length >= 2 && "api".equals(seg[0])) {
                api(ex, method, seg, body);
            } else if (seg.length == 2 && "notification".equals(seg[0]) && "POST".equals(method)) {
                Map<String, String> form = form(new String(body, charset(ex)));
                String answer;
                switch (seg[1]) {
                    case "create": answer = backend.notificationCreate(form); break;
                    case "get": answer = backend.notificationGet(form); break;
                    case "delete": answer = backend.notificationDelete(form); break;
                    default: answer = null;
                }
                if (answer == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                }
            } else if (seg.length >= 2 && "download".equals(seg[0]) && ("GET".equals(method) || "HEAD".equals(method))) {
                JSONObject corp = backend.findCorporationByLogo(path.substring("/download/".length()));
                if (corp == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", png(160, 60, color(corp.optString("LogoColor"))));
                }
            } else if (seg.length == 1 && "terms".equals(seg[0])) {
                send(ex, 200, "text/plain; charset=utf-8", backend.termsText().getBytes(StandardCharsets.UTF_8));
            } else {
                json(ex, 404, Backend.error("Onbekende route: " + method + " " + path));
            }
        } catch (Exception e) {
            try {
                json(ex, e instanceof JSONException ? 400 : 500, Backend.error(String.valueOf(e)));
            } catch (Exception ignored) {
                // the connection is gone
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String[] seg, byte[] body) throws Exception {
        String route = seg[1];
        if ("report".equals(route) && seg.length == 2 && "POST".equals(method)) {
            json(ex, 200, backend.report(parseJson(ex, body)));
        } else if ("update".equals(route) && seg.length == 2 && "PUT".equals(method)) {
            json(ex, 200, backend.update(parseJson(ex, body)));
        } else if ("create".equals(route) && "POST".equals(method) && seg.length >= 3) {
            if ("address".equals(seg[2]) && seg.length == 3) {
                json(ex, 200, backend.createAddress());
            } else if ("property".equals(seg[2]) && seg.length == 3) {
                json(ex, 200, backend.createProperty());
            } else if ("request".equals(seg[2]) && seg.length == 4) {
                json(ex, 200, backend.createRequest(seg[3]));
            } else if ("workorder".equals(seg[2]) && seg.length == 4) {
                json(ex, 200, backend.createWorkOrder(seg[3]));
            } else {
                json(ex, 404, Backend.error("Onbekend object: " + String.join("/", seg)));
            }
        } else if ("workorder".equals(route) && seg.length == 4 && "cancel".equals(seg[3]) && "PUT".equals(method)) {
            json(ex, 200, backend.cancel(seg[2]));
        } else if ("upload".equals(route) && seg.length == 3 && "POST".equals(method)) {
            Part file = filePart(ex, body);
            if (file == null) {
                json(ex, 400, Backend.error("Geen bestand (multipart-deel \"file\") ontvangen"));
            } else {
                json(ex, 200, backend.upload(seg[2], file.fileName, file.contentType, file.bytes));
            }
        } else {
            json(ex, 404, Backend.error("Onbekende route: " + method + " /" + String.join("/", seg)));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Bodies
    // ---------------------------------------------------------------------------------------

    /** A declared charset, as the app's JSON bodies declare UTF-8; ISO-8859-1 where none is declared. */
    private static Charset charset(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null) {
            for (String p : type.split(";")) {
                String[] kv = p.trim().split("=", 2);
                if (kv.length == 2 && "charset".equalsIgnoreCase(kv[0].trim())) {
                    try {
                        return Charset.forName(kv[1].trim().replace("\"", ""));
                    } catch (RuntimeException ignored) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.ISO_8859_1;
    }

    private static JSONObject parseJson(HttpExchange ex, byte[] body) throws Exception {
        String text = new String(body, charset(ex)).trim();
        return new JSONObject(text.isEmpty() ? "{}" : text);
    }

    /** woid=..&platform=..&token=..; the app does not URL-encode the values. */
    private static Map<String, String> form(String body) {
        Map<String, String> result = new HashMap<>();
        for (String pair : body.trim().split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            result.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
        }
        return result;
    }

    private static final class Part {
        String fileName = "";
        String contentType = "";
        byte[] bytes;
    }

    /** The multipart/form-data part named "file", or null. */
    private static Part filePart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        String boundary = null;
        for (String p : type.split(";")) {
            String[] kv = p.trim().split("=", 2);
            if (kv.length == 2 && "boundary".equalsIgnoreCase(kv[0].trim())) {
                boundary = kv[1].trim().replace("\"", "");
            }
        }
        if (boundary == null) {
            return null;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break; // closing delimiter
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
            String name = headerParam(headers, "name");
            if ("file".equals(name)) {
                Part part = new Part();
                String fileName = headerParam(headers, "filename");
                part.fileName = fileName == null ? "" : fileName;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        part.contentType = line.substring("content-type:".length()).trim();
                    }
                }
                int dataStart = headersEnd + 4;
                part.bytes = java.util.Arrays.copyOfRange(body, dataStart, next);
                return part;
            }
            pos = next + 2;
        }
        return null;
    }

    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                continue;
            }
            for (String p : line.split(";")) {
                String[] kv = p.trim().split("=", 2);
                if (kv.length == 2 && param.equalsIgnoreCase(kv[0].trim())) {
                    return kv[1].trim().replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, JSONObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Data file and logos
    // ---------------------------------------------------------------------------------------

    private static Path dataFile() {
        String configured = System.getProperty(DATA_PROPERTY);
        if (configured != null && !configured.isEmpty()) {
            return Paths.get(configured);
        }
        Path dir = Paths.get("").toAbsolutePath();
        for (Path d = dir; d != null; d = d.getParent()) {
            Path candidate = d.resolve("stubs/backend/data.json");
            if (Files.isRegularFile(candidate)) {
                return candidate;
            }
        }
        return dir.resolve("stubs/backend/data.json");
    }

    private static int color(String hex) {
        try {
            return Integer.parseInt(hex.replace("#", ""), 16);
        } catch (RuntimeException e) {
            return 0x607D8B;
        }
    }

    /** A solid-colour RGB PNG of w x h pixels. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                raw.write((rgb >> 16) & 0xFF);
                raw.write((rgb >> 8) & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, w);
        writeInt(header, h);
        header.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }
}
