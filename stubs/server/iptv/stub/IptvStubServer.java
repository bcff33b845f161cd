/*
 * Stand-in for the IPTV service the app talks to: a small working replacement of the JSON API at
 * /api/json/<name>, for the tests and for the start command. It keeps its own small data (two
 * accounts, eight channels in three groups, a guide computed from the clock, 36 films) and answers
 * in the shapes read by the parsers in tv.obvonix.parsers. Streams are a few MPEG-TS null packets
 * served under /stream/, posters and channel logos plain-coloured pictures under /img/ and /logo/.
 * Plain JDK + Gson, listening on 127.0.0.1 only.
 */
package iptv.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class IptvStubServer {

    /** Form field under which the app must send the session id (the login answer says so). */
    public static final String SID_NAME = "iptv_sid";

    private static final Map<Integer, String> ERRORS = Map.ofEntries(
            Map.entry(1, "Неизвестный запрос"),
            Map.entry(2, "Неверные параметры запроса"),
            Map.entry(4, "Неверный логин или пароль"),
            Map.entry(11, "Сессия не найдена, выполняется вход"),
            Map.entry(12, "Сессия устарела, выполняется вход"),
            Map.entry(13, "Канал не найден"),
            Map.entry(14, "Фильм не найден"),
            Map.entry(15, "Недопустимое значение"),
            Map.entry(16, "Неизвестная настройка"),
            Map.entry(17, "Неверный код доступа"),
            Map.entry(18, "Новый код должен состоять из 4 цифр и совпадать с подтверждением"),
            Map.entry(19, "Требуется код доступа"),
            Map.entry(20, "Передача недоступна в архиве"));

    /** Allowed values per setting; the bitrate order matches the app's labels (premium..mobile). */
    private static final Map<String, List<String>> CHOICES = new LinkedHashMap<>();
    private static final Map<String, String> SERVER_NAMES = new LinkedHashMap<>();
    static {
        CHOICES.put("bitrate", List.of("1500", "900", "600", "320"));
        CHOICES.put("http_caching", List.of("1500", "3000", "5000", "10000"));
        SERVER_NAMES.put("127.0.0.1", "Main (local)");
        SERVER_NAMES.put("127.0.0.2", "Reserve (local)");
        CHOICES.put("stream_server", List.copyOf(SERVER_NAMES.keySet()));
        CHOICES.put("timeshift", IntStream.rangeClosed(0, 12).mapToObj(String::valueOf).toList());
        CHOICES.put("timezone", IntStream.rangeClosed(-12, 12).mapToObj(String::valueOf).toList());
    }

    // ---- data -------------------------------------------------------------------------------

    private static final class Account {
        final String login;
        final String pass;
        final String packet;
        String pcode = "0000";
        boolean showProtectedFilms = true;
        final Map<String, String> settings = new HashMap<>();

        Account(String login, String pass, String packet, String timezone, String bitrate) {
            this.login = login;
            this.pass = pass;
            this.packet = packet;
            settings.put("bitrate", bitrate);
            settings.put("http_caching", "3000");
            settings.put("stream_server", "127.0.0.1");
            settings.put("timeshift", "0");
            settings.put("timezone", timezone);
        }

        ZoneOffset zone() {
            return ZoneOffset.ofHours(Integer.parseInt(settings.get("timezone")));
        }
    }

    /** shows: {title, minutes}; a "%d" in a title becomes an episode number. */
    private record Channel(int id, String name, int group, boolean video, int archiveHours,
                           boolean locked, String[][] shows) {
    }

    private record Prog(long start, long end, String name) {
    }

    private record Video(int id, String title, String format, int width, int height, int seconds) {
    }

    private record Film(int id, String name, String nameOrig, int genre, int year, int minutes,
                        String imdb, String kinopoisk, String mpaa, String country, String director,
                        String actors, boolean locked, String modified, List<Video> videos) {
    }

    private static final String[] GROUPS = {"News", "Movies", "Kids & Music"};
    private static final String[][] NEWS = {{"News", "30"}, {"Weather", "10"}, {"Interview", "20"}};
    private static final String[][] CITY = {{"Morning City", "90"}, {"City News", "30"},
            {"Street Talk #%d", "45"}, {"Traffic and Weather", "15"}};
    private static final String[][] BUSINESS = {{"Markets Open", "60"}, {"Company Report", "30"},
            {"Business Talk #%d", "30"}};
    private static final String[][] CINEMA = {{"Feature Film #%d", "110"}, {"Trailers", "20"},
            {"Film Talk", "30"}, {"Late Movie #%d", "95"}};
    private static final String[][] CLASSIC = {{"Classic Film #%d", "100"}, {"Newsreel", "15"},
            {"Silent Era", "45"}};
    private static final String[][] NIGHT = {{"Night Show #%d", "60"}, {"After Hours", "45"}};
    private static final String[][] KIDS = {{"Cartoon Time #%d", "25"}, {"Animal Friends", "20"},
            {"Science for Kids", "30"}, {"Puppet Theatre", "15"}};
    private static final String[][] MUSIC = {{"Top Chart #%d", "60"}, {"Jazz Hour", "60"},
            {"Classics", "120"}};

    private static final List<Channel> CHANNELS = List.of(
            new Channel(101, "World News 24", 1, true, 72, false, NEWS),
            new Channel(102, "City Today", 1, true, 168, false, CITY),
            new Channel(103, "Business Wire", 1, true, 0, false, BUSINESS),
            new Channel(201, "Cinema One", 2, true, 336, false, CINEMA),
            new Channel(202, "Classic Films", 2, true, 0, false, CLASSIC),
            new Channel(203, "Night Club", 2, true, 48, true, NIGHT),
            new Channel(301, "Cartoon Land", 3, true, 24, false, KIDS),
            new Channel(302, "Music Box Radio", 3, false, 0, false, MUSIC));

    private static final String[] GENRES = {"Action", "Comedy", "Drama", "Documentary",
            "Animation", "Thriller", "Science Fiction", "Erotica (18+)"};
    /** Films of this genre are protected by the parental code. */
    private static final int LOCKED_GENRE = 8;
    private static final int[][] SIZES = {{640, 360}, {720, 576}, {1280, 720}, {1920, 1080}};
    private static final String[] FORMATS = {"tv", "dvd", "hd", "fullhd"};
    private static final List<Film> FILMS = makeFilms();

    private static List<Film> makeFilms() {
        String[] adj = {"Silent", "Last", "Golden", "Broken", "Hidden", "Red", "Northern", "Lost",
                "Electric"};
        String[] noun = {"River", "Summer", "Station", "Garden", "Frontier", "Letter", "Mirror",
                "Harbor"};
        String[] people = {"Anna Berg", "Ivan Petrov", "Marta Klein", "Oleg Sokolov", "Lena Frost",
                "Paul Martin", "Nina Orlova", "Tom Reyes", "Vera Lind", "Max Ott"};
        String[] countries = {"USA", "Russia", "France", "Germany", "United Kingdom"};
        String[] mpaa = {"G", "PG", "PG-13", "R"};
        List<Film> films = new ArrayList<>();
        for (int i = 1; i <= 36; i++) {
            int genre = (i - 1) % GENRES.length + 1;
            boolean locked = genre == LOCKED_GENRE;
            String words = adj[i % adj.length] + " " + noun[(i * 5) % noun.length];
            int minutes = 80 + (i * 17) % 70;
            List<Video> videos = new ArrayList<>();
            if (i % 6 == 0) { // a series: three episodes
                for (int e = 1; e <= 3; e++)
                    videos.add(new Video(i * 10 + e, "Episode " + e, "tv", 640, 360, minutes * 20));
            } else { // one film, in one to three formats
                int[][] sets = {{1}, {0, 2}, {1, 2, 3}, {2, 3}};
                int n = 1;
                for (int f : sets[i % 4])
                    videos.add(new Video(i * 10 + n++, words + " (" + FORMATS[f].toUpperCase(Locale.ROOT) + ")",
                            FORMATS[f], SIZES[f][0], SIZES[f][1], minutes * 60));
            }
            films.add(new Film(i, "The " + words, words, genre, 1970 + (i * 13) % 54, minutes,
                    i % 7 == 0 ? "0.000" : String.format(Locale.ROOT, "%.1f", 5.0 + (i * 37 % 45) / 10.0),
                    String.format(Locale.ROOT, "%.3f", 5.0 + (i * 53 % 45) / 10.0),
                    locked ? "NC-17" : mpaa[i % 4], countries[i % countries.length],
                    people[i % people.length],
                    people[(i + 3) % people.length] + ", " + people[(i + 6) % people.length],
                    locked, LocalDate.of(2024, 1, 1).plusDays(i * 9L) + " 12:00:00", videos));
        }
        return films;
    }

    // ---- state ------------------------------------------------------------------------------

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Set<String> expired = new HashSet<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();

    private IptvStubServer(int port) throws IOException {
        for (Account a : List.of(new Account("demo", "demo", "Full", "0", "1500"),
                new Account("family", "family123", "Basic", "3", "900")))
            accounts.put(a.login, a);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "iptv-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/api/json/", this::api);
        server.createContext("/stream/", this::stream);
        server.createContext("/img/", this::image);
        server.createContext("/logo/", this::image);
    }

    public static IptvStubServer start(int port) {
        try {
            IptvStubServer stub = new IptvStubServer(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the IPTV stub on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Number of requests received for a call name (e.g. "login", "get_url", "stream"). */
    public synchronized int count(String name) {
        return counts.getOrDefault(name, 0);
    }

    /** Form parameters of the last request of a call name, session id included; null if none. */
    public synchronized Map<String, String> lastParams(String name) {
        Map<String, String> p = lastParams.get(name);
        return p == null ? null : new LinkedHashMap<>(p);
    }

    /** Forgets all sessions: the next call with one of them answers error 12, unknown ids 11. */
    public synchronized void dropSessions() {
        expired.addAll(sessions.keySet());
        sessions.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        IptvStubServer stub = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("IPTV stub listening on http://127.0.0.1:" + stub.getPort() + "/api/json/");
        System.out.println("accounts: demo/demo, family/family123 (parental code 0000)");
        Thread.currentThread().join();
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/json/".length());
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        JsonObject answer;
        synchronized (this) {
            counts.merge(name, 1, Integer::sum);
            lastParams.put(name, p);
            try {
                answer = handle(name, p);
            } catch (RuntimeException e) { // unparsable number or date
                answer = error(2);
            }
        }
        answer.addProperty("servertime", now());
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, body);
    }

    /** Answers a few MPEG-TS null packets for any stream address. */
    private void stream(HttpExchange ex) throws IOException {
        synchronized (this) {
            counts.merge("stream", 1, Integer::sum);
        }
        byte[] body = new byte[188 * 16];
        for (int i = 0; i < body.length; i += 188) {
            body[i] = 0x47;
            body[i + 1] = 0x1F;
            body[i + 2] = (byte) 0xFF;
            body[i + 3] = 0x10;
            java.util.Arrays.fill(body, i + 4, i + 188, (byte) 0xFF);
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp2t");
        send(ex, body);
    }

    /** Answers a poster or a logo: a 100x150 JPEG or PNG in one colour that depends on the address. */
    private void image(HttpExchange ex) throws IOException {
        synchronized (this) {
            counts.merge("img", 1, Integer::sum);
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(100, 150,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = ex.getRequestURI().getPath().hashCode() & 0x7F7F7F | 0x404040;
        for (int y = 0; y < 150; y++)
            for (int x = 0; x < 100; x++)
                img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        String type = ex.getRequestURI().getPath().endsWith(".png") ? "png" : "jpeg";
        javax.imageio.ImageIO.write(img, type, out);
        ex.getResponseHeaders().set("Content-Type", "image/" + type);
        send(ex, out.toByteArray());
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty())
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- calls ------------------------------------------------------------------------------

    private JsonObject handle(String name, Map<String, String> p) {
        if (name.equals("login"))
            return login(p);
        if (!Set.of("channel_list", "get_url", "epg", "epg3", "vod_genres", "vod_list", "vod_info",
                "vod_geturl", "settings", "settings_set", "vod_manage").contains(name))
            return error(1);
        String sid = p.get(SID_NAME);
        Account a = sid == null ? null : sessions.get(sid);
        if (a == null)
            return error(sid != null && expired.contains(sid) ? 12 : 11);
        return switch (name) {
            case "channel_list" -> channelList(a);
            case "get_url" -> getUrl(a, p);
            case "epg" -> epg(a, p);
            case "epg3" -> epg3(a, p);
            case "vod_genres" -> vodGenres(a);
            case "vod_list" -> vodList(a, p);
            case "vod_info" -> vodInfo(a, p);
            case "vod_geturl" -> vodGetUrl(p);
            case "settings" -> settings(a, p);
            case "settings_set" -> settingsSet(a, p);
            default -> vodManage(a, p);
        };
    }

    private JsonObject login(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("login", ""));
        if (a == null || !a.pass.equals(p.get("pass")))
            return error(4);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes)
            sid.append(String.format("%02x", b));
        sessions.put(sid.toString(), a);
        JsonObject o = obj("sid", sid.toString(), "sid_name", SID_NAME,
                "account", obj("login", a.login, "packet_name", a.packet,
                        "packet_expire", now() + 30 * 86400L));
        String wanted = p.get("settings");
        if (wanted != null) {
            JsonObject s = new JsonObject();
            for (String var : CHOICES.keySet())
                if (wanted.equals("all") || wanted.equals(var))
                    s.add(var, setting(a, var));
            o.add("settings", s);
        }
        return o;
    }

    private JsonObject channelList(Account a) {
        long now = now();
        JsonArray groups = new JsonArray();
        for (int g = 1; g <= GROUPS.length; g++) {
            JsonArray list = new JsonArray();
            for (Channel c : CHANNELS) {
                if (c.group != g)
                    continue;
                Prog cur = progAt(c, now);
                list.add(obj("id", c.id, "name", c.name, "is_video", c.video ? 1 : 0,
                        "have_archive", c.archiveHours > 0 ? 1 : 0, "archive_hours", c.archiveHours,
                        "icon", "ico/" + c.id + ".gif", "epg_progname", cur.name,
                        "epg_start", cur.start, "epg_end", cur.end, "hide", 0,
                        "protected", c.locked ? 1 : 0));
            }
            groups.add(obj("id", g, "name", GROUPS[g - 1], "channels", list));
        }
        return obj("groups", groups);
    }

    private JsonObject getUrl(Account a, Map<String, String> p) {
        Channel c = channel(p.get("cid"));
        if (c == null)
            return error(13);
        if (c.locked && !a.pcode.equals(p.get("protect_code")))
            return obj("url", "protected");
        long now = now();
        String gmt = p.get("gmt");
        long at = gmt == null || gmt.isEmpty() ? now : Long.parseLong(gmt);
        boolean archive = at < now - 60;
        if (archive && (c.archiveHours == 0 || at < now - c.archiveHours * 3600L))
            return error(20);
        if (!archive)
            at = now;
        Prog cur = progAt(c, at);
        Prog prev = progAt(c, cur.start - 1);
        String url = base() + "/stream/" + c.id + ".ts" + (archive ? "?gmt=" + at : "");
        return obj("url", url, "progname", cur.name, "start", cur.start, "prev", prev.start,
                "next", cur.end);
    }

    private JsonObject epg(Account a, Map<String, String> p) {
        Channel c = channel(p.get("cid"));
        if (c == null)
            return error(13);
        String day = p.get("day");
        LocalDate date = day == null || day.isEmpty() ? LocalDate.now(a.zone())
                : LocalDate.parse(day, DateTimeFormatter.ofPattern("ddMMyy"));
        long from = date.atStartOfDay().toEpochSecond(a.zone());
        JsonArray items = new JsonArray();
        for (Prog g : guide(c, from, from + 86400))
            if (g.start >= from)
                items.add(epgItem(a, g));
        return obj("epg", items);
    }

    /** Guide of several channels (all by default, or "cids"=id,id,...) from "dtime" for "period" hours. */
    private JsonObject epg3(Account a, Map<String, String> p) {
        String dtime = p.get("dtime");
        long from = dtime == null || dtime.isEmpty() ? now() : Long.parseLong(dtime);
        String period = p.get("period");
        int hours = period == null || period.isEmpty() ? 3 : Math.max(1, Math.min(24, Integer.parseInt(period)));
        String cids = p.get("cids");
        List<Channel> chosen = new ArrayList<>();
        if (cids == null || cids.isEmpty())
            chosen.addAll(CHANNELS);
        else
            for (String id : cids.split(",")) {
                Channel c = channel(id.trim());
                if (c == null)
                    return error(13);
                chosen.add(c);
            }
        JsonArray list = new JsonArray();
        for (Channel c : chosen) {
            JsonArray items = new JsonArray();
            for (Prog g : guide(c, from, from + hours * 3600L))
                items.add(epgItem(a, g));
            list.add(obj("id", c.id, "name", c.name, "epg", items));
        }
        return obj("epg3", list);
    }

    private JsonObject vodGenres(Account a) {
        JsonArray list = new JsonArray();
        for (int g = 1; g <= GENRES.length; g++)
            if (g != LOCKED_GENRE || a.showProtectedFilms)
                list.add(obj("id", g, "name", GENRES[g - 1]));
        return obj("genres", list);
    }

    private JsonObject vodList(Account a, Map<String, String> p) {
        String type = p.getOrDefault("type", "last");
        String genre = p.get("genre");
        String query = p.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        int nums = Math.max(1, Integer.parseInt(p.getOrDefault("nums", "20")));
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        Comparator<Film> order = switch (type) {
            case "last" -> Comparator.comparing(Film::modified).reversed();
            case "best" -> Comparator.comparing((Film f) -> Double.parseDouble(f.imdb)).reversed();
            case "text" -> Comparator.comparing(Film::name);
            default -> null;
        };
        if (order == null || (type.equals("text") && query.isEmpty()))
            return error(2);
        Integer genreId = genre == null || genre.isEmpty() ? null : Integer.valueOf(genre);
        List<Film> found = FILMS.stream()
                .filter(f -> !f.locked || a.showProtectedFilms)
                .filter(f -> genreId == null || f.genre == genreId)
                .filter(f -> !type.equals("text") || (f.name + "|" + f.nameOrig + "|" + f.director
                        + "|" + f.actors).toLowerCase(Locale.ROOT).contains(query))
                .sorted(order.thenComparing(Film::id)).collect(Collectors.toList());
        JsonArray rows = new JsonArray();
        for (Film f : found.subList(Math.min(found.size(), (page - 1) * nums), Math.min(found.size(), page * nums)))
            rows.add(obj("id", f.id, "name", f.name, "name_orig", f.nameOrig,
                    "description", description(f), "poster", poster(f), "year", f.year,
                    "rate_imdb", f.imdb, "rate_kinopoisk", f.kinopoisk, "rate_mpaa", f.mpaa,
                    "country", f.country, "genre_str", GENRES[f.genre - 1], "dt_modify", f.modified,
                    "pass_protect", f.locked ? 1 : 0));
        return obj("type", type, "total", found.size(), "count", rows.size(), "page", page, "rows", rows);
    }

    private JsonObject vodInfo(Account a, Map<String, String> p) {
        Film f = film(Integer.parseInt(p.getOrDefault("id", "")));
        if (f == null)
            return error(14);
        if (f.locked && !a.pcode.equals(p.get("protect_code")))
            return error(19);
        JsonArray videos = new JsonArray();
        for (Video v : f.videos)
            videos.add(obj("id", v.id, "title", v.title, "format", v.format,
                    "size", v.width * v.height / 230 * v.seconds / 8, "length", v.seconds,
                    "codec", "h264", "width", v.width, "height", v.height));
        return obj("film", obj("id", f.id, "name", f.name, "name_orig", f.nameOrig,
                "description", description(f), "poster", poster(f), "lenght", f.minutes,
                "year", f.year, "director", f.director, "scenario", f.director,
                "actors", f.actors, "rate_imdb", f.imdb, "rate_kinopoisk", f.kinopoisk,
                "rate_mpaa", f.mpaa, "country", f.country, "genre_str", GENRES[f.genre - 1],
                "studio", "Stub Pictures", "awards", f.id % 5 == 0 ? "Best picture (Stub Festival)" : "",
                "budget", "$" + (f.id * 3 + 2) + " 000 000", "videos", videos,
                "password_protected", f.locked));
    }

    private JsonObject vodGetUrl(Map<String, String> p) {
        int fileid = Integer.parseInt(p.getOrDefault("fileid", ""));
        Film f = film(fileid / 10);
        Video v = f == null ? null : f.videos.stream().filter(x -> x.id == fileid).findFirst().orElse(null);
        if (v == null)
            return error(14);
        return obj("url", base() + "/stream/vod/" + fileid + ".mp4", "progname", f.name + " - " + v.title);
    }

    private JsonObject settings(Account a, Map<String, String> p) {
        String var = p.getOrDefault("var", "");
        return CHOICES.containsKey(var) ? obj("settings", setting(a, var)) : error(16);
    }

    private JsonObject settingsSet(Account a, Map<String, String> p) {
        String var = p.getOrDefault("var", "");
        if (var.equals("pcode")) {
            String code = p.getOrDefault("new_code", "");
            if (!a.pcode.equals(p.get("old_code")))
                return error(17);
            if (!code.matches("\\d{4}") || !code.equals(p.get("confirm_code")))
                return error(18);
            a.pcode = code;
            return message(3, "Код доступа изменён");
        }
        if (!CHOICES.containsKey(var))
            return error(16);
        String val = p.get("val");
        if (!CHOICES.get(var).contains(val))
            return error(15);
        a.settings.put(var, val);
        return message(1, "Настройка " + var + " сохранена");
    }

    private JsonObject vodManage(Account a, Map<String, String> p) {
        String show = p.get("porn");
        if (!"set_user_rates".equals(p.get("cmd")) || !("pass".equals(show) || "hide".equals(show)))
            return error(2);
        if (!a.pcode.equals(p.get("protect_code")))
            return error(17);
        a.showProtectedFilms = show.equals("pass");
        return message(1, a.showProtectedFilms ? "Защищённые фильмы показаны" : "Защищённые фильмы скрыты");
    }

    // ---- helpers ----------------------------------------------------------------------------

    private JsonObject setting(Account a, String var) {
        JsonArray list = new JsonArray();
        for (String v : CHOICES.get(var))
            list.add(var.equals("stream_server") ? obj("ip", v, "descr", SERVER_NAMES.get(v)) : new JsonPrimitive(v));
        return obj("name", var, "value", a.settings.get(var), "list", list);
    }

    /** All programmes of a channel overlapping [from, to), computed from its repeating schedule. */
    private static List<Prog> guide(Channel c, long from, long to) {
        long cycle = 0;
        for (String[] s : c.shows)
            cycle += Long.parseLong(s[1]) * 60;
        long offset = c.id * 300L; // channels do not all change programme at the same minute
        long k = Math.floorDiv(from - offset, cycle);
        long t = offset + k * cycle;
        List<Prog> out = new ArrayList<>();
        for (; t < to; k++) {
            for (String[] s : c.shows) {
                long end = t + Long.parseLong(s[1]) * 60;
                if (end > from && t < to)
                    out.add(new Prog(t, end, String.format(s[0], Math.floorMod(k, 500) + 1)));
                t = end;
            }
        }
        return out;
    }

    private static Prog progAt(Channel c, long t) {
        return guide(c, t, t + 1).get(0);
    }

    private static JsonObject epgItem(Account a, Prog g) {
        String hm = DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(g.start).atOffset(a.zone()));
        return obj("ut_start", g.start, "t_start", hm, "progname", g.name);
    }

    private static Channel channel(String id) {
        if (id == null)
            return null;
        for (Channel c : CHANNELS)
            if (String.valueOf(c.id).equals(id))
                return c;
        return null;
    }

    private static Film film(int id) {
        return id >= 1 && id <= FILMS.size() ? FILMS.get(id - 1) : null;
    }

    private static String poster(Film f) {
        return "img/vod/" + f.id + ".jpg";
    }

    private static String description(Film f) {
        return f.name + " (" + f.country + ", " + f.year + "). " + GENRES[f.genre - 1] + ", directed by "
                + f.director + ", with " + f.actors + ".";
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject error(int code) {
        return obj("error", obj("code", code, "message", ERRORS.get(code)));
    }

    private static JsonObject message(int code, String text) {
        return obj("message", obj("code", code, "text", text));
    }

    /** Builds an object from key/value pairs; values are strings, numbers, booleans or JSON. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e)
                o.add(k, e);
            else if (v instanceof Number n)
                o.addProperty(k, n);
            else if (v instanceof Boolean b)
                o.addProperty(k, b);
            else
                o.addProperty(k, (String) v);
        }
        return o;
    }
}
