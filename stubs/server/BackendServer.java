// Stand-in for the app's own backend (login, system info, ad config, open/close app and behaviour
// reports), JDK only. Start: javac -d target/server stubs/server/*.java && java -cp target/server BackendServer
// Args: [port=18080] [dataDir=stubs/server/data] [reportFile=target/server/behaviors.jsonl].
// It also mounts the novel site (NovelSite.register, books part) under /site/.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class BackendServer {
    private static final Pattern DEVICE_ID = Pattern.compile("\"deviceId\"\\s*:\\s*\"([^\"]*)\"");
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static Path dataDir;
    private static Path reportFile;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        reportFile = Paths.get(args.length > 2 ? args[2] : "target/server/behaviors.jsonl");
        Files.createDirectories(reportFile.toAbsolutePath().getParent());

        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/user/login", BackendServer::login);
        server.createContext("/api/system/info", ex -> send(ex, 200, ok(readData(ex, "system_info.json"))));
        server.createContext("/api/ad/config", ex -> {
            if (!tokens.contains(bearer(ex))) send(ex, 401, "{\"code\":401,\"msg\":\"未登录或 token 无效\"}");
            else send(ex, 200, ok(readData(ex, "ad_config.json")));
        });
        server.createContext("/api/app/", BackendServer::report);       // open / close
        server.createContext("/api/behavior/", BackendServer::report);  // user / ad
        server.createContext("/api/image/", BackendServer::image);
        NovelSite.register(server, dataDir);
        server.start();
        System.out.println("BackendServer on http://localhost:" + port + "/ data=" + dataDir + " reports=" + reportFile);
    }

    /** uid and token are derived from the device id; the token is remembered for the ad config. */
    private static void login(HttpExchange ex) throws IOException {
        Matcher m = DEVICE_ID.matcher(body(ex));
        if (!m.find() || m.group(1).isEmpty()) {
            send(ex, 400, "{\"code\":400,\"msg\":\"deviceId 不能为空\"}");
            return;
        }
        String hash = sha256(m.group(1));
        String uid = String.valueOf(10_000_000L + Long.parseLong(hash.substring(0, 8), 16) % 90_000_000L);
        String token = "tk_" + hash.substring(8, 40);
        tokens.add(token);
        send(ex, 200, ok("{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\"}"));
    }

    /** Appends one line per request: time, path, token and the posted JSON. */
    private static void report(HttpExchange ex) throws IOException {
        String body = body(ex).trim();
        String line = "{\"time\":" + System.currentTimeMillis() + ",\"path\":\"" + ex.getRequestURI().getPath()
                + "\",\"token\":\"" + bearer(ex) + "\",\"body\":" + (body.isEmpty() ? "null" : body) + "}\n";
        synchronized (BackendServer.class) {
            Files.write(reportFile, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        send(ex, 200, ok("null"));
    }

    /** A plain gradient picture for the ad config's image URLs. */
    private static void image(HttpExchange ex) throws IOException {
        boolean splash = ex.getRequestURI().getPath().contains("splash");
        BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, splash ? new Color(0x3F51B5) : new Color(0xFF7043), 0, 640, new Color(0x212121)));
        g.fillRect(0, 0, 360, 640);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream os = ex.getResponseBody()) { os.write(out.toByteArray()); }
    }

    private static String ok(String data) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    /** A data file; "{base}" becomes this server's address as the client reached it. */
    private static String readData(HttpExchange ex, String name) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8)
                .replace("{base}", "http://" + host + "/");
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
