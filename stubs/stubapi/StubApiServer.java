// Stand-in for the app's news API backend (the real one can't be reached): serves every call of Interface/TordaZaApi.java from api-data.json, plus the media the stories point at, on loopback.
package stubapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubApiServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String M3U8 = "application/vnd.apple.mpegurl";
    private static final Pattern PNG_NAME = Pattern.compile("/media/([A-Za-z0-9_-]+)\\.png");
    private static final Pattern SEGMENT = Pattern.compile("/media/hls/(?:(enc|seq)/)?seg(\\d{1,6})\\.ts");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final int requestedPort;
    private final JsonObject data;
    private final Map<String, JsonObject> stories = new LinkedHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> registrations = new LinkedHashMap<>();
    private final Map<String, Long> shortUrlRequests = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private final Map<String, String> playlists = new HashMap<>();
    private final AtomicInteger registrationCounter = new AtomicInteger();
    private byte[] video, hlsKey;
    private byte[][] plainSegments, ivSegments, seqSegments;
    private HttpServer server;
    private ExecutorService executor;
    private volatile String base;

    public StubApiServer(int port, Path dataFile) {
        this.requestedPort = port;
        try {
            this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + dataFile, e);
        }
        for (JsonElement story : data.getAsJsonArray("stories")) stories.put(str(story.getAsJsonObject(), "id"), story.getAsJsonObject());
    }

    public synchronized void start() {
        System.setProperty("java.awt.headless", "true");
        try {
            prepareMedia();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start stub API server", e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                try { json(exchange, 500, error("internal error")); } catch (IOException ignored) { /* headers already sent */ }
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null; executor = null;
    }

    public String getBaseUrl() { return base + "/"; }

    /** Registration id -> device token, a copy. */
    public Map<String, String> registrations() {
        synchronized (registrations) { return new LinkedHashMap<>(registrations); }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (path.equals("/Token/Generate") && method.equals("POST")) {
            JsonObject creds = data.getAsJsonObject("credentials");
            JsonObject body = parseObject(readBody(ex));
            if (body != null && str(body, "email").equals(str(creds, "email")) && str(body, "password").equals(str(creds, "password"))) {
                byte[] raw = new byte[24];
                random.nextBytes(raw);
                String token = HexFormat.of().formatHex(raw);
                tokens.add(token);
                JsonObject answer = new JsonObject();
                answer.addProperty("token", token);
                answer.addProperty("type", "Bearer");
                // The stub reports this expiry but keeps every issued token valid until the
                // process stops, because entries are only ever added to tokens.
                answer.addProperty("expiry", 3600);
                json(ex, 200, answer);
            } else {
                json(ex, 401, error("bad credentials"));
            }
            return;
        }
        if (path.startsWith("/api/") || path.startsWith("/l/")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) json(ex, 401, error("unauthorized"));
            else api(ex, method, path);
        } else if (method.equals("GET") && path.startsWith("/youtube/formats/")) {
            JsonObject yt = data.getAsJsonObject("youtube");
            String id = path.substring("/youtube/formats/".length());
            if (yt.has(id)) json(ex, 200, yt.get(id));
            else json(ex, 404, error("unknown video"));
        } else if (method.equals("GET") && path.startsWith("/media/")) {
            media(ex, path);
        } else {
            json(ex, 404, error("not found"));
        }
    }

    private void api(HttpExchange ex, String method, String path) throws IOException {
        String[] p = path.substring(1).split("/");
        if (method.equals("GET") && path.equals("/api/tordaza/catalog/complete")) {
            JsonObject catalog = new JsonObject();
            catalog.add("newsCategories", data.get("newsCategories"));
            catalog.add("liveVideoFeeds", data.get("liveVideoFeeds"));
            json(ex, 200, catalog);
        } else if (method.equals("GET") && p.length == 4 && path.startsWith("/api/tordaza/section/")) {
            storyList(ex, data.getAsJsonObject("sections"), p[3]);
        } else if (method.equals("GET") && p.length == 4 && path.startsWith("/api/tordaza/notification/")) {
            storyList(ex, data.getAsJsonObject("notifications"), p[3]);
        } else if (method.equals("POST") && path.equals("/api/tordaza/notifiedStories")) {
            JsonElement ids = parse(readBody(ex));
            if (ids == null || !ids.isJsonArray()) json(ex, 400, error("expected a JSON array of story ids"));
            else json(ex, 200, storiesFor(ids.getAsJsonArray()));
        } else if (method.equals("POST") && p.length == 2 && p[0].equals("l")) {
            shortUrl(ex, p[1]);
        } else if (method.equals("POST") && path.equals("/api/notifications")) {
            register(ex);
        } else if (method.equals("DELETE") && p.length == 3 && path.startsWith("/api/notifications/")) {
            String token;
            synchronized (registrations) { token = registrations.remove(p[2]); }
            if (token == null) json(ex, 404, error("unknown registration"));
            else json(ex, 200, result(p[2], false, "Unregistered"));
        } else {
            json(ex, 404, error("not found"));
        }
    }

    private void storyList(HttpExchange ex, JsonObject index, String id) throws IOException {
        if (!index.has(id)) json(ex, 404, error("unknown id " + id));
        else json(ex, 200, storiesFor(index.getAsJsonArray(id)));
    }

    private JsonArray storiesFor(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject story = id.isJsonPrimitive() ? stories.get(id.getAsString()) : null;
            if (story != null) out.add(story);
        }
        return out;
    }

    private void shortUrl(HttpExchange ex, String articleId) throws IOException {
        JsonObject codes = data.getAsJsonObject("shortUrls");
        if (!codes.has(articleId)) { json(ex, 404, error("no short url for " + articleId)); return; }
        String code = codes.get(articleId).getAsString();
        String storyId = null;
        for (JsonObject s : stories.values()) if (articleId.equals(str(s, "systemArticleId"))) storyId = str(s, "id");
        JsonObject entity = new JsonObject();
        entity.addProperty("id", "su-" + code);
        entity.addProperty("newsMobBaseArticleId", articleId);
        entity.addProperty("articleCacheId", storyId);
        // Fixed value in every answer, whatever the article; only lastRequestDateTime and
        // numberOfRequests change from call to call.
        entity.addProperty("generatedDateTime", "2018-08-20T12:00:00Z");
        entity.addProperty("lastRequestDateTime", Instant.now().toString());
        entity.addProperty("shortUrl", code);
        entity.addProperty("numberOfRequests", shortUrlRequests.merge(articleId, 1L, Long::sum));
        entity.addProperty("inError", false);
        json(ex, 200, entity);
    }

    private void register(HttpExchange ex) throws IOException {
        JsonObject body = parseObject(readBody(ex));
        String token = body == null ? "" : str(body, "deviceToken");
        if (token.isEmpty()) { json(ex, 400, error("deviceToken is required")); return; }
        String id = null;
        synchronized (registrations) {
            if (!registrations.containsValue(token)) {
                id = "reg-" + registrationCounter.incrementAndGet() + "-" + UUID.randomUUID().toString().substring(0, 8);
                registrations.put(id, token);
            }
        }
        if (id == null) json(ex, 200, result(null, true, "Registration attempt with duplicate device token"));
        else json(ex, 200, result(id, false, "Registered"));
    }

    private void media(HttpExchange ex, String path) throws IOException {
        Matcher png = PNG_NAME.matcher(path);
        Matcher seg = SEGMENT.matcher(path);
        if (png.matches()) {
            send(ex, 200, "image/png", pngs.computeIfAbsent(png.group(1), StubApiServer::makePng));
        } else if (path.equals("/media/video.mp4")) {
            send(ex, 200, "video/mp4", video);
        } else if (path.equals("/media/hls/key.bin")) {
            send(ex, 200, "application/octet-stream", hlsKey);
        } else if (playlists.containsKey(path)) {
            send(ex, 200, M3U8, playlists.get(path).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } else if (seg.matches() && Integer.parseInt(seg.group(2)) < plainSegments.length) {
            byte[][] set = seg.group(1) == null ? plainSegments : seg.group(1).equals("enc") ? ivSegments : seqSegments;
            send(ex, 200, "video/mp2t", set[Integer.parseInt(seg.group(2))]);
        } else {
            json(ex, 404, error("not found"));
        }
    }

    // Media made at start: PNGs named in the data, the mp4 bytes, and the HLS playlists and segments.
    private void prepareMedia() throws Exception {
        Matcher m = PNG_NAME.matcher(data.toString());
        while (m.find()) pngs.computeIfAbsent(m.group(1), StubApiServer::makePng);

        video = new byte[200 * 1024];
        byte[] ftyp = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 31 + (i >> 8));
        System.arraycopy(ftyp, 0, video, 0, ftyp.length);

        JsonObject hls = data.getAsJsonObject("hls");
        hlsKey = HexFormat.of().parseHex(str(hls, "keyHex"));
        byte[] iv = HexFormat.of().parseHex(str(hls, "ivHex"));
        long sequence = hls.get("mediaSequence").getAsLong();
        int count = hls.get("segmentCount").getAsInt();
        int size = hls.get("segmentSize").getAsInt();
        double duration = hls.get("segmentDuration").getAsDouble();
        plainSegments = new byte[count][];
        ivSegments = new byte[count][];
        seqSegments = new byte[count][];
        for (int i = 0; i < count; i++) {
            byte[] s = new byte[size];
            for (int j = 0; j < size; j++) s[j] = j % 188 == 0 ? 0x47 : (byte) (i * 53 + j * 7 + j / 188);
            plainSegments[i] = s;
            ivSegments[i] = encrypt(s, iv);
            byte[] seqIv = new byte[16];
            long n = sequence + i;
            for (int b = 15; b >= 8; b--, n >>>= 8) seqIv[b] = (byte) n;
            seqSegments[i] = encrypt(s, seqIv);
        }
        String master = "#EXTM3U\n#EXT-X-VERSION:3\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1280000,RESOLUTION=1280x720\nvideo.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=640000,RESOLUTION=640x360\nvideo.m3u8?low\n";
        playlists.put("/media/hls/master.m3u8", master);
        playlists.put("/media/hls/live.m3u8", master);
        playlists.put("/media/hls/plain.m3u8", mediaPlaylist(sequence, count, duration, null, ""));
        playlists.put("/media/hls/video.m3u8", mediaPlaylist(sequence, count, duration,
                "#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x" + HexFormat.of().formatHex(iv), "enc/"));
        playlists.put("/media/hls/video-seq.m3u8", mediaPlaylist(sequence, count, duration,
                "#EXT-X-KEY:METHOD=AES-128,URI=\"{base}/media/hls/key.bin\"", "seq/"));
    }

    private static String mediaPlaylist(long sequence, int count, double duration, String keyLine, String prefix) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        sb.append("#EXT-X-TARGETDURATION:").append((int) Math.ceil(duration)).append('\n');
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
        if (keyLine != null) sb.append(keyLine).append('\n');
        for (int i = 0; i < count; i++) sb.append("#EXTINF:").append(duration).append(",\n").append(prefix).append("seg").append(i).append(".ts\n");
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    private byte[] encrypt(byte[] plain, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hlsKey, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(plain);
    }

    private static byte[] makePng(String name) {
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Images are solid 96x64 fills coloured from the name's hash, so any name that matches
        // PNG_NAME gets a picture, even one the data never mentions.
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 96, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(image, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    private void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, JSON, gson.toJson(body).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject result(String id, boolean isError, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("isError", isError);
        o.addProperty("result", text);
        return o;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JsonElement parse(String text) {
        try { return JsonParser.parseString(text); } catch (RuntimeException e) { return null; }
    }

    private static JsonObject parseObject(String text) {
        JsonElement e = parse(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/stubapi/api-data.json");
        StubApiServer server = new StubApiServer(port, file);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.getBaseUrl());
    }
}
