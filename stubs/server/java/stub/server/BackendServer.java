// Stand-in for the app's backend: HTTP front (app.do, uploads, captcha, update check, images, WebView pages) on com.sun.net.httpserver.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.*;

public final class BackendServer {
    private static final Set<String> BASE = Set.of("method", "maptype", "ostype", "version", "softtype", "tempid");
    private static final String JSON = "application/json;charset=UTF-8";
    private final HttpServer http;
    final Store store;
    private final byte[] placeholder = png(24, 24, null);

    private BackendServer(HttpServer http, Store store) { this.http = http; this.store = store; }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port); seed from stubs/server/seed.json, else the file named by -Dstub.seed.
     *  The update check answers verCode from -Dstub.verCode (default 100), read on each request. */
    public static BackendServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        Path seed = Path.of("stubs/server/seed.json");
        if (!Files.exists(seed) && System.getProperty("stub.seed") != null) seed = Path.of(System.getProperty("stub.seed"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer s = new BackendServer(http, new Store(Files.readString(seed, UTF_8)));
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; }));
        http.start();
        System.out.println("stub backend listening on http://127.0.0.1:" + s.port() + "/");
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** Test hook: copies of the stored rows of a table (users, appLogs, ...) whose key has that value, read in-process. */
    public List<Map<String, Object>> rows(String table, String key, String val) { return new ArrayList<>(store.rows(table, key, val)); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException { start(args.length > 0 ? Integer.parseInt(args[0]) : 8619); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            Map<String, String> p = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, Store.Blob> up = new LinkedHashMap<>();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ct.startsWith("multipart/form-data")) multipart(body, ct, p, up);
            else if (body.length > 0) p.putAll(parseQuery(new String(body, UTF_8)));
            String base = "http://" + Objects.toString(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + port()) + "/";
            StringBuilder log = new StringBuilder("[stub] " + ex.getRequestMethod() + " " + path + (p.containsKey("method") ? " method=" + p.get("method") : ""));
            p.forEach((k, v) -> { if (!BASE.contains(k)) log.append(' ').append(k).append('=').append(v.length() > 40 ? v.substring(0, 40) + "…" : v); });
            up.forEach((k, v) -> log.append(' ').append(k).append("=<").append(v.data().length).append(" bytes>"));
            System.out.println(log);
            Store.Blob b;
            if (path.equals("/app.do") || path.equals("/util/upfile") && p.containsKey("method"))
                send(ex, 200, JSON, Json.write(store.call(p.get("method"), p, up, base)).getBytes(UTF_8));
            else if (path.equals("/util/upfile") && p.containsKey("downimg") && (b = store.files.get(p.get("downimg"))) != null)
                send(ex, 200, b.type(), b.data());
            else if (path.equals("/util/upfile") && p.containsKey("downyhtx")) {
                b = store.avatars.get(p.getOrDefault("txid", ""));
                send(ex, 200, b == null ? "image/png" : b.type(), b == null ? placeholder : b.data());
            } else if (path.equals("/util/upfile") && p.containsKey("downsoft")) {
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"update-" + p.get("downsoft") + ".apk\"");
                send(ex, 200, "application/vnd.android.package-archive", ("stand-in update package for softtype=" + p.get("downsoft") + "\n").getBytes(UTF_8));
            } else if (path.equals("/download_soft/android_YBG.jsp"))
                send(ex, 200, JSON, Json.write(List.of(Store.map("verCode", Integer.getInteger("stub.verCode", 100), "verName", "2.0", "verMsg", "1. 新增沿途加油站筛选\n2. 优化油价显示"))).getBytes(UTF_8));
            else if (path.equals("/zcyzm.jsp")) send(ex, 200, "image/png", png(80, 30, store.newCaptcha(p.getOrDefault("kk", ""))));
            else if (path.startsWith("/images/new_images/")) send(ex, 200, "image/png", placeholder);
            else {
                String html = path.startsWith("/app/ybg/") ? Pages.render(path.substring(9), p, store, base) : null;
                if (html == null) send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(UTF_8));
                else send(ex, 200, "text/html;charset=UTF-8", html.getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, Json.write(Store.fail("服务器错误: " + e)).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Every reply carries the session cookie: the one the client sent, else a new one. */
    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(Objects.toString(ex.getRequestHeaders().getFirst("Cookie"), ""));
        ex.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + (m.find() ? m.group(1) : UUID.randomUUID().toString().replace("-", "").toUpperCase()) + "; Path=/");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : q == null || q.isEmpty() ? new String[0] : q.split("&")) {
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8);
            if (!k.isEmpty()) m.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
        return m;
    }

    /** multipart/form-data: parts with a filename go to up (bytes kept as sent), the others are text fields in p. */
    static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, Store.Blob> up) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1).trim()).getBytes(ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
        for (int pos = indexOf(body, delim, 0), next; pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-'; pos = next) {
            int start = pos + delim.length + 2, hEnd = indexOf(body, crlf2, start);
            if ((next = indexOf(body, delim, start)) < 0 || hEnd < 0 || hEnd > next) break;
            String headers = new String(body, start, hEnd - start, UTF_8), name = attr(headers, "name"), file = attr(headers, "filename");
            byte[] data = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2)); // the CRLF before the next delimiter is not data
            if (name != null && file != null) up.put(name, new Store.Blob(data, sniff(data)));
            else if (name != null) p.put(name, new String(data, UTF_8));
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(" " + headers);
        return m.find() ? m.group(1) : null;
    }

    private static String sniff(byte[] d) {
        String head = new String(d, 0, Math.min(4, d.length), ISO_8859_1);
        return head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("\u00ff\u00d8") ? "image/jpeg" : head.startsWith("GIF") ? "image/gif" : "application/octet-stream";
    }

    private static int indexOf(byte[] a, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (a[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A small PNG: a plain tile, or a captcha showing text over noise lines (noise only if no font can be drawn). */
    static byte[] png(int w, int h, String text) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random();
        g.setColor(new Color(0xE8EDF3));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x506070));
        if (text == null) g.drawRect(0, 0, w - 1, h - 1);
        else try {
            for (int i = 0; i < 5; i++) g.drawLine(r.nextInt(w), r.nextInt(h), r.nextInt(w), r.nextInt(h));
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
            for (int i = 0; i < text.length(); i++) g.drawString(text.substring(i, i + 1), 6 + i * 18, 20 + r.nextInt(5));
        } catch (Throwable fontsMissing) { /* the code is printed on stdout anyway */ }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", o); } catch (IOException e) { throw new UncheckedIOException(e); }
        return o.toByteArray();
    }
}
