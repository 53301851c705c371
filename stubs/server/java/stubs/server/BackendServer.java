/*
 * Stand-in for the app's backend (the real server can't be had here): an HTTP server on the
 * loopback interface that answers the app's /drive-travel/api/<path> requests with in-memory data
 * (see Store), serves uploaded files at /files/<name> and simple share pages at /share/...
 * Plain JDK only (com.sun.net.httpserver), so it runs inside the tests and as a program:
 *   java -cp target/classes stubs.server.BackendServer [port]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final String API = "/drive-travel/api/";
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path fileDir;
    private final Store store;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        fileDir = Files.createTempDirectory("jiuyuan-files");
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort(), fileDir);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend server could not start: " + e, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            try (java.util.stream.Stream<Path> files = Files.list(fileDir)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    Files.deleteIfExists(f);
                }
            }
            Files.deleteIfExists(fileDir);
        } catch (IOException ignored) {
            // temp files only
        }
    }

    /** The last SMS code sent to this phone (the phone's inbox), or null. */
    public String smsCode(String phone) {
        return store.smsCode(phone);
    }

    /** The push client ids the user's devices sent (userLogin/updateCId.json). */
    public List<String> clientIds(String userId) {
        return store.clientIds(userId);
    }

    /** Sets the latest app version that system/version.json hands out. */
    public void setVersion(String versionCode, String versionDesc, boolean compel) {
        store.setVersion(versionCode, versionDesc, compel);
    }

    /** Adds a banner ad after those of the data file (types "3"/"4" link to a company id). */
    public void addBanner(String title, String link, String type) {
        store.addBanner(title, link, type);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.getUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) {
                answerApi(ex, path.substring(API.length()));
            } else if (path.startsWith("/files/")) {
                answerFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/share/")) {
                String html = store.sharePage(path.substring("/share/".length()));
                if (html == null) {
                    send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void answerApi(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = new HashMap<>();
        List<Store.Upload> files = new ArrayList<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, boundary(type), params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object data = store.call(path, params, files);
            answer.put("code", 200);
            answer.put("msg", "成功");
            answer.put("data", data);
        } catch (Store.Fail f) {
            answer.put("code", f.code);
            answer.put("msg", f.getMessage());
            answer.put("data", "");
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.put("code", 500);
            answer.put("msg", "服务器错误");
            answer.put("data", "");
        }
        send(ex, 200, "application/json;charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void answerFile(HttpExchange ex, String name) throws IOException {
        byte[] data = null;
        if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
            Path f = fileDir.resolve(name);
            if (Files.isRegularFile(f)) {
                data = Files.readAllBytes(f);
            } else {
                InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("server/files/" + name);
                if (in != null) {
                    try (InputStream s = in) {
                        data = readAll(s);
                    }
                }
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".webp") ? "image/webp" : "image/jpeg";
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    /** Splits a multipart/form-data body: parts with a filename are files, the others fields (UTF-8). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<Store.Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int split = indexOf(body, headEnd, start);
            if (split >= 0 && split < next) {
                String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
                int end = Math.max(split + 4, next - 2);
                byte[] content = Arrays.copyOfRange(body, split + 4, end);
                Matcher name = NAME.matcher(headers);
                Matcher fileName = FILE_NAME.matcher(headers);
                String key = name.find() ? name.group(1) : "";
                if (fileName.find()) {
                    files.add(new Store.Upload(fileName.group(1), content));
                } else {
                    params.put(key, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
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
}
