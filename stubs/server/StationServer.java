/*
 * StationServer: a stand-in for the station's API server (the real one cannot be had), for the tests
 * and for local runs. JDK only. It answers the calls the app makes under /api/ (routing by path alone,
 * whatever the Host header), stores what the app sends (in memory; uploaded files under the store
 * folder) and answers from that store and from the plain data files in stubs/server/data/.
 *
 * Run alone:  java stubs/server/StationServer.java --port 8080 --data stubs/server/data --store /tmp/store
 *             (add --keystore server.p12 --password PW for HTTPS; without a keystore it speaks plain HTTP)
 * Tests:      StationServer s = StationServer.start(0, sslContextOrNull, dataDir, storeDir);
 *             s.port(); s.records("point"); s.stop();
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StationServer {

    /** Host used in the URLs this server hands out (image_url of the splash list). */
    static final String BASE = "https://ap.station.example/api/";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path dataDir;
    private final Path storeDir;
    /** kind -> records, each record a map of strings with its own "record_id". */
    private final Map<String, List<Map<String, String>>> store = new LinkedHashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    private StationServer(HttpServer server, Path dataDir, Path storeDir) {
        this.server = server;
        this.dataDir = dataDir;
        this.storeDir = storeDir;
    }

    /** Starts the server; sslOrNull == null gives plain HTTP, port 0 any free port. */
    public static StationServer start(int port, SSLContext sslOrNull, Path dataDir, Path storeDir) throws IOException {
        InetSocketAddress addr = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer http;
        if (sslOrNull == null) {
            http = HttpServer.create(addr, 0);
        } else {
            HttpsServer https = HttpsServer.create(addr, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslOrNull));
            http = https;
        }
        StationServer s = new StationServer(http, dataDir, storeDir);
        http.createContext("/", s::handle);
        http.setExecutor(s.executor);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Copies of the stored records of one kind, oldest first. Kinds: user, token, point, access_log,
     * msg, contribution, prize_entry, upload, step. Every record has "record_id" and "time"; an upload
     * record has parent_kind, parent_id, field, filename, path, size.
     */
    public synchronized List<Map<String, String>> records(String kind) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : store.getOrDefault(kind, List.of())) {
            copy.add(new LinkedHashMap<>(r));
        }
        return copy;
    }

    private synchronized Map<String, String> add(String kind, Map<String, String> fields) {
        int id = lastIds.merge(kind, 1, Integer::sum);
        Map<String, String> r = new LinkedHashMap<>(fields);
        r.put("record_id", String.valueOf(id));
        r.put("time", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        store.computeIfAbsent(kind, k -> new ArrayList<>()).add(r);
        return r;
    }

    /** The newest stored record of a kind whose fields hold all the given key/value pairs. */
    private synchronized Map<String, String> find(String kind, String... keyValues) {
        List<Map<String, String>> list = store.getOrDefault(kind, List.of());
        for (int i = list.size() - 1; i >= 0; i--) {
            Map<String, String> r = list.get(i);
            boolean ok = true;
            for (int k = 0; k < keyValues.length; k += 2) {
                ok &= keyValues[k + 1].equals(r.get(keyValues[k]));
            }
            if (ok) {
                return r;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ HTTP

    private record Part(String name, String filename, byte[] data) {
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            List<Part> parts = new ArrayList<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parts = parseMultipart(body, type);
                for (Part p : parts) {
                    if (p.filename() == null) {
                        params.put(p.name(), new String(p.data(), StandardCharsets.UTF_8));
                    }
                }
            } else if (body.length > 0) {
                params.put("body", new String(body, StandardCharsets.UTF_8));
            }
            Object reply = path.startsWith("/api/") ? route(path.substring(5), params, parts) : null;
            if (reply == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[] bytes) {
                // Files under uploads/: the app casts URL.getContent() to InputStream, which Android gives
                // for any type; this JVM gives a stream only for types it has no content handler for.
                send(ex, 200, "application/octet-stream", bytes);
            } else {
                String text = reply instanceof String s ? s : Json.write(reply);
                send(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static List<Part> parseMultipart(byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        List<Part> parts = new ArrayList<>();
        if (!m.find()) {
            return parts;
        }
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            parts.add(new Part(headerParam(head, "name"), headerParam(head, "filename"),
                    Arrays.copyOfRange(body, headEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String head, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ API

    /** Answers one call; p is the path after /api/. null means 404. */
    private Object route(String p, Map<String, String> q, List<Part> parts) throws IOException {
        switch (p) {
            case "version_info_android.json":
                return data("version.json");
            case "interface/youtube/get_youtube_list3.php":
                return data("youtube.json");
            case "interface/get_pref_list.php":
                return tsv("prefectures.tsv");
            case "interface/get_city_list.php":
                return tsv("cities.tsv");
            case "interface/gallery/get_home_tab4.php":
                return data("home_tab.json");
            case "interface/app_ad/get_ad.php":
                return data("ads.json");
            case "interface/msg/get_program_list.php":
                return data("msg_programs.json");
            case "interface/contribution/get_program_list.php":
                return data("contribution_programs.json");
            case "interface/info_msg/get_list3.php":
                return tsv("notices.tsv");
            case "interface/information/get_count.php":
                return infoCount(q.getOrDefault("date", ""));
            case "uploads/information/badge.json":
                return badge();
            case "interface/weather/get_top_weather.php":
                return weather(q.getOrDefault("citycode", ""));
            case "interface/splash/get_splash_list.php":
                return splashList();
            case "public_html/interface/emerge_event/get_event.php":
                // No event: a body that is not an object. A data file emerge_event.json, if present, is the event.
                return Files.exists(dataDir.resolve("emerge_event.json")) ? data("emerge_event.json") : "null";
            case "interface/prize/get_prize.php":
                return findPrize(q.getOrDefault("id", ""));
            case "interface/prize/get_prize_check.php":
                return prizeCheck(q);
            case "interface/user/reg_user.php":
                return regUser(q);
            case "interface/user/upd_user.php":
                return updUser(q);
            case "interface/user/reg_android_token.php":
                return regToken(q);
            case "interface/fix_tel.php":
                return fixTel(q.getOrDefault("uuid", ""));
            case "interface/user/access_log2.php":
                add("access_log", q);
                return obj("result", 0);
            case "interface/point/add_point_history.php":
                return addPointHistory(q);
            case "interface/point/add_bb_point_history.php":
                return addBbPoint(q);
            case "interface/point/get_point.php":
                return getPoint(q);
            case "interface/point/check_point_login.php":
                return obj("result", q.getOrDefault("user_name", "").isEmpty() ? "-1" : "1");
            case "interface/point/check_point_code.php":
                return checkPointCode(q);
            case "interface/msg/send_msg2.php":
                return sendRecord("msg", parts, false);
            case "interface/contribution/send_contribution.php":
                return sendRecord("contribution", parts, true);
            case "interface/prize/send_prize_entry.php":
                return sendRecord("prize_entry", parts, false);
            case "interface/msg/upload_msg_pic2.php":
                return upload("msg", parts);
            case "interface/contribution/upload_contribution_mov2.php":
            case "interface/contribution/upload_contribution_mov3.php":
                return upload("contribution", parts);
            case "interface/prize/upload_prize_file.php":
                return upload("prize_entry", parts);
            default:
                break;
        }
        if (p.startsWith("interface/pedometer/")) {
            // add_daily_step, add_yesterday_step, detail_step_log: store what is posted.
            Map<String, String> r = new LinkedHashMap<>(q);
            r.put("api", p.substring("interface/pedometer/".length()));
            add("step", r);
            return obj("result", 0);
        }
        if (p.startsWith("uploads/")) {
            Path base = dataDir.resolve("uploads").normalize();
            Path file = base.resolve(p.substring("uploads/".length())).normalize();
            return file.startsWith(base) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        }
        return null;
    }

    private Object infoCount(String date) throws IOException {
        int count = 0;
        for (Map<String, Object> n : tsv("notices.tsv")) {
            if (date.isEmpty() || String.valueOf(n.get("date")).compareTo(date) > 0) {
                count++;
            }
        }
        return obj("count", count);
    }

    private Object badge() throws IOException {
        String last = "";
        for (Map<String, Object> n : tsv("notices.tsv")) {
            String d = String.valueOf(n.get("date"));
            last = d.compareTo(last) > 0 ? d : last;
        }
        return last.isEmpty() ? "null" : obj("disp_date", last);
    }

    @SuppressWarnings("unchecked")
    private Object weather(String citycode) throws IOException {
        Map<String, Object> city = (Map<String, Object>) ((Map<String, Object>) data("weather.json")).get(citycode);
        if (city == null) {
            return null;
        }
        Map<String, Object> w = new LinkedHashMap<>(city);
        // Forecast issued this morning, so the six days after it are the coming days.
        w.putIfAbsent("updatedate", format(new Date(), "yyyy-MM-dd") + " 05:00:00");
        return w;
    }

    private Object splashList() throws IOException {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : tsv("splash.tsv")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", s.get("id"));
            m.put("image_url", BASE + "uploads/" + s.get("image"));
            m.put("start_date", dayFromToday(Integer.parseInt((String) s.get("start_days"))) + " 00:00:00");
            m.put("end_date", dayFromToday(Integer.parseInt((String) s.get("end_days"))) + " 23:59:59");
            list.add(m);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> findPrize(String id) throws IOException {
        for (Object o : (List<Object>) data("prizes.json")) {
            Map<String, Object> prize = (Map<String, Object>) o;
            if (id.equals(String.valueOf(prize.get("id")))) {
                return prize;
            }
        }
        return null;
    }

    private Object prizeCheck(Map<String, String> q) throws IOException {
        String id = q.getOrDefault("id", "");
        Map<String, Object> prize = findPrize(id);
        boolean sent = find("prize_entry", "k_id", id, "rnb_id", q.getOrDefault("uuid", "")) != null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("has_sent", sent ? "1" : "0");
        m.put("status", prize == null ? "0" : "1");
        if (prize != null) {
            boolean needLogin = "1".equals(prize.get("need_login")) && q.getOrDefault("user_name", "").isEmpty();
            m.put("request_login", needLogin ? "1" : "0");
            m.put("hook_url", prize.getOrDefault("hook_url", ""));
            m.put("use_koukoku", prize.get("use_koukoku"));
            m.put("koukoku_timing", prize.get("koukoku_timing"));
        }
        return m;
    }

    private Object regUser(Map<String, String> q) {
        Map<String, String> r = new LinkedHashMap<>(q);
        r.put("key", UUID.randomUUID().toString().replace("-", ""));
        add("user", r);
        return obj("result", 0, "key", r.get("key"));
    }

    private Object updUser(Map<String, String> q) {
        synchronized (this) {
            Map<String, String> user = find("user", "id", q.getOrDefault("id", ""));
            if (user == null || !user.get("key").equals(q.get("key"))) {
                return obj("result", -1);
            }
            user.put("app_version", q.getOrDefault("app_version", ""));
            user.put("os_version", q.getOrDefault("os_version", ""));
        }
        return obj("result", 0);
    }

    private Object regToken(Map<String, String> q) {
        Map<String, String> user = find("user", "id", q.getOrDefault("user_id", ""));
        add("token", q);
        return obj("result", user != null && user.get("key").equals(q.get("user_key")) ? 0 : -1);
    }

    /** The phone number last entered by that uuid in a message, contribution or prize entry. */
    private Object fixTel(String uuid) {
        String tel = "";
        String time = "";
        for (String kind : new String[] {"contribution", "msg", "prize_entry"}) {
            Map<String, String> r = find(kind, "rnb_id", uuid);
            if (r != null && r.getOrDefault("tel", "").matches("[0-9-]+") && r.get("time").compareTo(time) >= 0) {
                tel = r.get("tel");
                time = r.get("time");
            }
        }
        return obj("tel", tel);
    }

    private static Map<String, Object> findRow(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> row : rows) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    private Map<String, String> addPoint(Map<String, String> q, String type, String point, String kId) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("uuid", q.getOrDefault("uuid", ""));
        r.put("user_name", q.getOrDefault("user_name", ""));
        r.put("type", type);
        r.put("point", point);
        r.put("k_id", kId);
        r.put("date", format(new Date(), "yyyy-MM-dd"));
        return add("point", r);
    }

    /** Points per type from point_types.tsv; limit "day" = once a day, "key" = once per k_id. */
    private Object addPointHistory(Map<String, String> q) throws IOException {
        String uuid = q.getOrDefault("uuid", "");
        String type = q.getOrDefault("type", "");
        String kId = q.getOrDefault("k_id", "");
        Map<String, Object> t = findRow(tsv("point_types.tsv"), "type", type);
        if (t == null) {
            return obj("result", 0, "message", "");
        }
        synchronized (this) {
            String limit = (String) t.get("limit");
            if (("day".equals(limit) && find("point", "uuid", uuid, "type", type, "date", format(new Date(), "yyyy-MM-dd")) != null)
                    || ("key".equals(limit) && find("point", "uuid", uuid, "type", type, "k_id", kId) != null)) {
                return obj("result", 0, "message", "");
            }
            addPoint(q, type, (String) t.get("point"), kId);
        }
        return obj("result", 1, "message", ((String) t.get("message")).replace("{point}", (String) t.get("point")));
    }

    private Object addBbPoint(Map<String, String> q) {
        String point = q.getOrDefault("point", "0");
        addPoint(q, q.getOrDefault("type", "60"), point.matches("-?[0-9]+") ? point : "0", q.getOrDefault("id", ""));
        return obj("result", 0);
    }

    private Object getPoint(Map<String, String> q) {
        int sum = 0;
        for (Map<String, String> r : records("point")) {
            if (r.get("uuid").equals(q.getOrDefault("uuid", ""))) {
                sum += Integer.parseInt(r.get("point"));
            }
        }
        Map<String, Object> m = obj("point", sum);
        String userId = q.getOrDefault("userId", "");
        if (!userId.isEmpty()) {
            m.put("nickname", userId);
        }
        m.put("agree_flg", 2);
        return m;
    }

    /** A code of point_codes.tsv gives its points once per uuid. */
    private Object checkPointCode(Map<String, String> q) throws IOException {
        String code = q.getOrDefault("k_id", "");
        Map<String, Object> c = findRow(tsv("point_codes.tsv"), "code", code);
        if (c == null) {
            return obj("result", 0, "message", "コードが正しくありません。");
        }
        synchronized (this) {
            if (find("point", "uuid", q.getOrDefault("uuid", ""), "type", "9", "k_id", code) != null) {
                return obj("result", 2, "message", "このコードは既に使用済みです。");
            }
            addPoint(q, "9", (String) c.get("point"), code);
        }
        return obj("result", 1, "message", c.get("point") + "ポイントを獲得しました。");
    }

    /** The record comes as the file part "CT" holding JSON; the answer carries its new id. */
    @SuppressWarnings("unchecked")
    private Object sendRecord(String kind, List<Part> parts, boolean asArray) {
        Map<String, String> fields = null;
        for (Part part : parts) {
            if ("CT".equals(part.name())) {
                Object json;
                try {
                    json = Json.parse(new String(part.data(), StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    json = null;
                }
                if (json instanceof Map) {
                    fields = new LinkedHashMap<>();
                    for (Map.Entry<String, Object> e : ((Map<String, Object>) json).entrySet()) {
                        Object v = e.getValue();
                        fields.put(e.getKey(), v instanceof String s ? s : Json.write(v));
                    }
                }
            }
        }
        if (fields == null) {
            return asArray ? List.of(obj("responseCode", "1")) : obj("responseCode", "1", "detail", "");
        }
        String id = add(kind, fields).get("record_id");
        return asArray ? List.of(obj("responseCode", "0", "recordId", id)) : obj("responseCode", "0", "detail", id);
    }

    /** Saves the file under storeDir/kind/recordId/; the record id comes from the file name (a12.jpg -> 12). */
    private Object upload(String kind, List<Part> parts) throws IOException {
        for (Part part : parts) {
            if (part.filename() == null) {
                continue;
            }
            String name = Paths.get(part.filename()).getFileName().toString();
            String id = name.replaceAll("\\..*$", "").replaceAll("^[A-Za-z]+", "");
            if (find(kind, "record_id", id) == null) {
                break;
            }
            Path dir = Files.createDirectories(storeDir.resolve(kind).resolve(id));
            Path file = dir.resolve(name);
            Files.write(file, part.data());
            Map<String, String> r = new LinkedHashMap<>();
            r.put("parent_kind", kind);
            r.put("parent_id", id);
            r.put("field", part.name());
            r.put("filename", name);
            r.put("path", file.toString());
            r.put("size", String.valueOf(part.data().length));
            add("upload", r);
            return List.of(obj("responseCode", "0"));
        }
        return List.of(obj("responseCode", "1"));
    }

    // ------------------------------------------------------------------ data files

    private Object data(String name) throws IOException {
        return Json.parse(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
    }

    /** A tab separated file with a header line, as a list of rows (column -> text). */
    private List<Map<String, Object>> tsv(String name) throws IOException {
        List<String> lines = Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8);
        String[] head = lines.get(0).split("\t");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] cols = line.split("\t", -1);
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i], i < cols.length ? cols[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static String dayFromToday(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return format(cal.getTime(), "yyyy-MM-dd");
    }

    // ------------------------------------------------------------------ tiny JSON

    /** Objects are LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.skip();
            if (j.i != text.length()) {
                throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            }
            return v;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    skip();
                    String k = string();
                    skip();
                    expect(':');
                    m.put(k, value());
                    skip();
                } while (s.charAt(i++) == ',');
                check(s.charAt(i - 1) == '}');
                return m;
            } else if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                check(s.charAt(i - 1) == ']');
                return l;
            } else if (c == '"') {
                return string();
            } else if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            } else if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            } else if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String num = s.substring(start, i);
            check(!num.isEmpty());
            return num.matches("-?[0-9]+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = s.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        private void expect(char c) {
            check(s.charAt(i++) == c);
        }

        private void check(boolean ok) {
            if (!ok) {
                throw new IllegalArgumentException("JSON: unexpected text at " + (i - 1));
            }
        }

        @SuppressWarnings("unchecked")
        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                for (Object o : (List<Object>) v) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(o));
                }
                sb.append(']');
            } else if (v instanceof String str) {
                sb.append('"');
                for (char c : str.toCharArray()) {
                    switch (c) {
                        case '"': sb.append("\\\""); break;
                        case '\\': sb.append("\\\\"); break;
                        case '\n': sb.append("\\n"); break;
                        case '\r': sb.append("\\r"); break;
                        case '\t': sb.append("\\t"); break;
                        default:
                            if (c < 0x20) {
                                sb.append(String.format("\\u%04x", (int) c));
                            } else {
                                sb.append(c);
                            }
                    }
                }
                sb.append('"');
            } else {
                sb.append(v);
            }
            return sb.toString();
        }
    }

    // ------------------------------------------------------------------ main

    /** Options: --port N --keystore FILE.p12 --password PW --data DIR --store DIR */
    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i], args[i + 1]);
        }
        SSLContext ssl = null;
        if (opt.containsKey("--keystore")) {
            char[] pw = opt.getOrDefault("--password", "").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(opt.get("--keystore")))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        }
        Path data = Paths.get(opt.getOrDefault("--data", "stubs/server/data"));
        Path store = opt.containsKey("--store") ? Paths.get(opt.get("--store")) : Files.createTempDirectory("station-store");
        StationServer s = start(Integer.parseInt(opt.getOrDefault("--port", "8080")), ssl, data, store);
        System.out.println("StationServer: " + (ssl == null ? "http" : "https") + " on 127.0.0.1:" + s.port()
                + ", data " + data.toAbsolutePath() + ", store " + store.toAbsolutePath());
    }
}
