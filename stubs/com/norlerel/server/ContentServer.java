/*
 * Stand-in for the app's content backend, the server that utils/api/ApiClient and utils/http/BookApi
 * call under UrlConfig.baseUrl (the real one can't be had here). It listens on 127.0.0.1 only and
 * answers every path the two clients call with the envelope they read, {"code":1000,"data":...}.
 * Every answer is computed from the sample data in data.json beside this file and from the request:
 * lists filtered by source, category and type and paged by the timestamp cursor; favourites,
 * comments, replies, likes, feedback, reports and logs are kept in memory and read back by
 * later calls. A call that needs a login and has no known token gets 1101. Paid chapters are
 * answered unpaid. Covers and pages are small plain PNG placeholders under img/.
 * Run: java -cp <classes>:<gson jar> com.norlerel.server.ContentServer [port] [data file]
 */
package com.norlerel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ContentServer implements HttpHandler {
    public static final String DATA_FILE = "stubs/com/norlerel/server/data.json";
    /** Paths that answer 1101 without a token from api/user/login. */
    private static final Set<String> NEEDS_TOKEN = new HashSet<>(Arrays.asList(
            "api/likeBook/add", "api/likeBook/del", "api/likeBook/list", "api/likeBook/sync",
            "api/comment/bookChapter", "api/comment/bookChapter/reply", "api/comment/like", "api/comment/unlike",
            "api/user/comment/list", "api/user/comment/delete", "api/v5/user/order/list"));

    private final HttpServer http;
    private final JsonObject data;
    private final int pageSize;
    private final List<JsonObject> manga = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> favorites = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, List<JsonElement>> received = new HashMap<>();
    private long clock;

    /** Thrown by a route to answer with another envelope code. */
    private static class ApiError extends Exception {
        final int code;

        ApiError(int code) {
            this.code = code;
        }
    }

    /** One request: form or query fields, the JSON body if any, and the headers read. */
    private static class Req {
        String path;
        Map<String, String> form = new HashMap<>();
        JsonObject json = new JsonObject();
        String token;
        String info;
        String qtoken;
        int sex;

        String s(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }

        long n(String key) {
            try {
                return Long.parseLong(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public ContentServer(int port, File dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")).getAsJsonObject();
        pageSize = data.get("pageSize").getAsInt();
        for (JsonElement e : data.getAsJsonArray("manga")) {
            manga.add(e.getAsJsonObject());
            clock = Math.max(clock, e.getAsJsonObject().get("timestamp").getAsLong());
        }
        for (JsonElement e : data.getAsJsonArray("comments")) {
            comments.add(e.getAsJsonObject().deepCopy());
            clock = Math.max(clock, e.getAsJsonObject().get("timestamp").getAsLong());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public static ContentServer start(int port) throws IOException {
        ContentServer server = new ContentServer(port, new File(System.getProperty("server.data", DATA_FILE)));
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty("server.data", args[1]);
        }
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("content server at " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The records uploaded to a feedback, report or log path, in arrival order. */
    public synchronized List<JsonElement> received(String path) {
        List<JsonElement> list = received.get(path);
        return list == null ? new ArrayList<JsonElement>() : new ArrayList<>(list);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            if (path.equals("api/disclaimer/index")) {
                send(ex, 200, "text/html; charset=utf-8", data.get("disclaimer").getAsString().getBytes("UTF-8"));
                return;
            }
            Req req = parse(ex, path);
            JsonObject reply = new JsonObject();
            try {
                if (NEEDS_TOKEN.contains(path) && user(req) == null) {
                    throw new ApiError(1101);
                }
                JsonElement out = route(req);
                reply.addProperty("code", 1000);
                if (out != null) {
                    reply.add("data", out);
                }
            } catch (ApiError e) {
                reply.addProperty("code", e.code);
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private Req parse(HttpExchange ex, String path) throws IOException {
        Req req = new Req();
        req.path = path;
        req.token = ex.getRequestHeaders().getFirst("token");
        req.info = ex.getRequestHeaders().getFirst("info");
        req.qtoken = ex.getRequestHeaders().getFirst("qtoken");
        try {
            req.sex = Integer.parseInt(ex.getRequestHeaders().getFirst("sex"));
        } catch (NumberFormatException e) {
            req.sex = 0;
        }
        decodeForm(ex.getRequestURI().getRawQuery(), req.form);
        String body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            req.json = new JsonParser().parse(body).getAsJsonObject();
        } else {
            decodeForm(body, req.form);
        }
        if (req.form.containsKey("sex")) {
            req.sex = (int) req.n("sex");
        }
        return req;
    }

    private JsonElement route(Req r) throws ApiError {
        switch (r.path) {
            case "api/v2/source/list":
                return sourceList(r);
            case "api/category/list":
                return categoryList(r);
            case "api/v5/category/list":
                return webComicsFilters();
            case "api/user/login":
                return login(r);
            case "api/v2/base/init":
                return init(r);
            case "api/base/upgrade":
                return data.get("version");
            case "api/book/latest":
                return pageOf(filter(r, null), r.n("timestamp"), "latest", true);
            case "api/book/popular":
                return pageOf(filter(r, null), r.n("timestamp"), "card", false);
            case "api/v2/book/popular/list": {
                JsonObject page = pageOf(filter(r, null), r.n("timestamp"), "card", false);
                page.addProperty("count", filter(r, null).size());
                return page;
            }
            case "api/book/recommend":
                return hots(r);
            case "api/v5/book/popular/day":
                return updatedDaily();
            case "api/v3/search/book":
                return searchBook(r);
            case "api/book/find":
                return findBook(r);
            case "api/v3/book/source/find":
                return findBookSource(r);
            case "api/v5/category/search":
                return categorySearch(r);
            case "api/book/detail":
                return detail(r, manga(r.s("mangaId")));
            case "api/book/random/bookDetail":
                return randomDetail(r);
            case "api/book/chapter/detail":
                return chapterDetail(r);
            case "api/v4/book/recommend/type":
                return rankTitles();
            case "api/v4/book/recommend/list":
                return listPage(r, r.s("typeId"), "timestampString");
            case "api/v2/book/recommend/list":
                return listPage(r, r.s("id"), null);
            case "api/v2/home/part1":
                return homePart1(r);
            case "api/v3/home/theme/list":
                return themeList(r);
            case "api/likeBook/add":
            case "api/likeBook/offline/add":
                return addFavorite(r);
            case "api/likeBook/del":
            case "api/likeBook/offline/del":
                return deleteFavorite(r);
            case "api/likeBook/list":
                return favoriteList(r);
            case "api/likeBook/sync":
                return syncFavorites(r);
            case "api/likeBook/chapter/sync":
                return chapterCounts(r);
            case "api/comment/bookChapter/list":
                return commentList(r);
            case "api/comment/bookChapter":
                return postComment(r);
            case "api/comment/bookChapter/reply":
                return reply(r);
            case "api/comment/bookChapter/replyList":
                return replyList(r);
            case "api/comment/like":
            case "api/comment/unlike":
                return like(r, r.path.endsWith("/like"));
            case "api/user/comment/list":
                return userComments(r);
            case "api/user/comment/delete":
                return deleteUserComment(r);
            case "api/v5/user/message/list":
                return messages(r);
            case "api/v5/user/order/list":
                return orders(r);
            case "api/feedback/indexs":
            case "api/feedback/chapterImg/index":
            case "api/report/book":
            case "api/log/xmlCode":
            case "api/log/errContent":
                return store(r, "contents");
            default:
                throw new ApiError(1404);
        }
    }

    // ---- sources, categories, init ----

    private JsonElement sourceList(Req r) {
        String country = r.s("country");
        List<JsonObject> first = new ArrayList<>();
        List<JsonObject> rest = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sources")) {
            JsonObject s = source(e.getAsJsonObject());
            (s.get("country").getAsString().equalsIgnoreCase(country) ? first : rest).add(s);
        }
        first.addAll(rest);
        JsonObject out = new JsonObject();
        out.addProperty("version", data.get("sourceVersion").getAsInt());
        out.add("list", array(first));
        return out;
    }

    private JsonObject source(JsonObject s) {
        JsonObject out = s.deepCopy();
        int count = 0;
        for (JsonObject m : manga) {
            if (m.get("sourceId").getAsInt() == s.get("id").getAsInt()) {
                count++;
            }
        }
        out.addProperty("bookCount", count);
        out.addProperty("webSite", getBaseUrl() + "site/" + s.get("id").getAsInt());
        return out;
    }

    private JsonObject sourceById(int id) {
        for (JsonElement e : data.getAsJsonArray("sources")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return source(e.getAsJsonObject());
            }
        }
        return null;
    }

    private JsonElement categoryList(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            List<JsonObject> books = filter(r, c.get("name").getAsString());
            JsonObject tag = new JsonObject();
            tag.addProperty("id", c.get("id").getAsInt());
            tag.addProperty("name", c.get("name").getAsString());
            tag.addProperty("type", c.get("type").getAsInt());
            tag.addProperty("count", books.size());
            tag.addProperty("cover", books.isEmpty() ? "" : cover(books.get(0)));
            tag.addProperty("sourceId", (int) r.n("sourceId"));
            tag.addProperty("updateTime", books.isEmpty() ? 0 : books.get(0).get("timestamp").getAsLong());
            list.add(tag);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    private JsonElement webComicsFilters() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject f = new JsonObject();
            f.addProperty("id", e.getAsJsonObject().get("id").getAsInt());
            f.addProperty("name", e.getAsJsonObject().get("name").getAsString());
            list.add(f);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    private JsonElement init(Req r) {
        JsonObject out = new JsonObject();
        out.addProperty("csc", flag(data, "csc"));
        out.addProperty("mediaCodeLog", flag(data, "mediaCodeLog"));
        out.add("ad", new JsonObject());
        JsonObject saq = new JsonObject();
        saq.addProperty("show", flag(data, "saqShow"));
        saq.addProperty("url", str(data, "saqUrl"));
        out.add("SAQ", saq);
        out.addProperty("serverTime", System.currentTimeMillis());
        out.add("upgrade", data.get("version"));
        JsonObject review = new JsonObject();
        JsonObject source = sourceById((int) r.n("sourceId"));
        review.addProperty("status", source != null && flag(source, "review"));
        review.addProperty("version", data.get("sourceVersion").getAsInt());
        out.add("review", review);
        JsonArray hot = new JsonArray();
        for (JsonObject m : byRank(filter(r, null))) {
            JsonObject h = new JsonObject();
            h.addProperty("name", m.get("name").getAsString());
            hot.add(h);
        }
        out.add("hotWord", hot);
        out.add("issues", data.get("issues"));
        JsonObject invitation = new JsonObject();
        invitation.addProperty("show", !"true".equals(r.s("invitationFilter1")) && !"true".equals(r.s("invitationFilter2")));
        invitation.addProperty("url", getBaseUrl() + "api/disclaimer/index");
        out.add("invitation", invitation);
        return out;
    }

    private JsonElement login(Req r) throws ApiError {
        if (r.s("nickName").isEmpty() || r.qtoken == null) {
            throw new ApiError(1001);
        }
        String token = "tk" + Integer.toHexString((r.s("type") + "|" + r.s("email") + "|" + r.s("nickName")).hashCode());
        JsonObject user = new JsonObject();
        for (String key : new String[]{"nickName", "avatar", "email", "gender", "type"}) {
            user.addProperty(key, r.s(key));
        }
        users.put(token, user);
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        out.addProperty("serverTime", System.currentTimeMillis());
        return out;
    }

    private JsonObject user(Req r) {
        return r.token == null ? null : users.get(r.token);
    }

    // ---- book lists ----

    /** Books of the requested source (none, 0 or -1: all), type and category, newest first. */
    private List<JsonObject> filter(Req r, String category) {
        long sourceId = r.n("sourceId");
        long type = r.path.equals("api/v2/book/popular/list") || r.path.equals("api/book/find") ? r.n("type") : 0;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : manga) {
            if (sourceId > 0 && m.get("sourceId").getAsLong() != sourceId) continue;
            if (type > 0 && m.get("type").getAsLong() != type) continue;
            if ((r.sex == 1 || r.sex == 2) && m.get("sex").getAsInt() != 0 && m.get("sex").getAsInt() != r.sex) continue;
            if (category != null && !hasCategory(m, category)) continue;
            out.add(m);
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong());
            }
        });
        return out;
    }

    private static boolean hasCategory(JsonObject m, String category) {
        for (JsonElement c : m.getAsJsonArray("category")) {
            if (c.getAsString().equalsIgnoreCase(category)) return true;
        }
        return false;
    }

    private List<JsonObject> byRank(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(a.get("rank").getAsInt(), b.get("rank").getAsInt());
            }
        });
        return out;
    }

    /** One page of items older than the cursor (0: the newest), with nextPage and the new cursor. */
    private JsonObject pageOf(List<JsonObject> items, long cursor, String view, boolean stringCursor) {
        JsonArray list = new JsonArray();
        long last = cursor;
        int i = 0;
        for (; i < items.size() && list.size() < pageSize; i++) {
            long ts = items.get(i).get("timestamp").getAsLong();
            if (cursor > 0 && ts >= cursor) continue;
            list.add(view == null ? items.get(i) : view(items.get(i), view));
            last = ts;
        }
        boolean more = false;
        for (; i < items.size(); i++) {
            more |= cursor <= 0 || items.get(i).get("timestamp").getAsLong() < cursor;
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("nextPage", more);
        if (stringCursor) {
            out.addProperty("timestamp", String.valueOf(last));
        } else {
            out.addProperty("timestamp", last);
        }
        return out;
    }

    private JsonObject view(JsonObject m, String view) {
        JsonObject out = new JsonObject();
        out.addProperty("mangaId", m.get("mangaId").getAsString());
        out.addProperty("name", m.get("name").getAsString());
        out.addProperty("cover", cover(m));
        out.addProperty("author", m.get("author").getAsString());
        int chapters = m.getAsJsonArray("chapters").size();
        if (view.equals("latest")) {
            out.addProperty("chapterCount", chapters);
            out.addProperty("updateTime", m.get("timestamp").getAsLong());
        } else {
            out.add("category", m.get("category"));
            out.addProperty("lastChaptersCount", chapters);
            out.addProperty("type", m.get("type").getAsInt());
            out.addProperty("linkContent", m.get("mangaId").getAsString());
            out.addProperty("title", m.getAsJsonArray("category").get(0).getAsString());
            out.add("tags", m.get("tags"));
        }
        out.addProperty("rank", m.get("rank").getAsInt());
        out.addProperty("timestamp", m.get("timestamp").getAsLong());
        return out;
    }

    private JsonElement hots(Req r) {
        long after = r.n("rank");
        JsonArray list = new JsonArray();
        boolean more = false;
        for (JsonObject m : byRank(filter(r, null))) {
            if (m.get("rank").getAsLong() <= after) continue;
            if (list.size() < pageSize) {
                list.add(view(m, "card"));
            } else {
                more = true;
            }
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("nextPage", more);
        return out;
    }

    private JsonElement updatedDaily() {
        JsonArray list = new JsonArray();
        Req any = new Req();
        any.path = "";
        for (JsonObject m : filter(any, null)) {
            if (m.get("type").getAsInt() != 2) continue;
            JsonObject item = view(m, "card");
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(m.get("timestamp").getAsLong());
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            item.addProperty("timestamp", day.getTimeInMillis());
            JsonArray categories = new JsonArray();
            int color = 1;
            for (JsonElement c : m.getAsJsonArray("category")) {
                JsonObject cat = new JsonObject();
                cat.addProperty("name", c.getAsString());
                cat.addProperty("colorType", color++);
                categories.add(cat);
            }
            item.add("category", categories);
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    /**
     * One category of the source, as CategoryActivity browses a type-0 category: filterType 1 puts the
     * most chapters first, 2 the hottest (rank), 3 the latest, and 4 keeps the completed titles only.
     * The cursor is the offset of the next page.
     */
    private JsonElement searchBook(Req r) {
        String name = r.s("name");
        long sort = r.n("filterType");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : sort == 2 ? byRank(filter(r, name)) : filter(r, name)) {
            if (sort != 4 || str(m, "state").equalsIgnoreCase("completed")) all.add(m);
        }
        if (sort == 1) {
            Collections.sort(all, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Integer.compare(b.getAsJsonArray("chapters").size(), a.getAsJsonArray("chapters").size());
                }
            });
        }
        int from = (int) Math.max(0, Math.min(r.n("timestamp"), all.size()));
        int to = Math.min(from + pageSize, all.size());
        JsonArray list = new JsonArray();
        for (JsonObject m : all.subList(from, to)) list.add(view(m, "latest"));
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("nextPage", to < all.size());
        out.addProperty("timestamp", String.valueOf(to));
        JsonArray sources = new JsonArray();
        Req any = new Req();
        any.path = r.path;
        any.sex = r.sex;
        for (JsonElement e : data.getAsJsonArray("sources")) {
            any.form.put("sourceId", e.getAsJsonObject().get("id").getAsString());
            int count = filter(any, name).size();
            if (count == 0) continue;
            JsonObject s = source(e.getAsJsonObject());
            s.addProperty("bookCount", count);
            sources.add(s);
        }
        out.add("sourceList", sources);
        out.addProperty("bookCount", all.size());
        return out;
    }

    private JsonElement findBook(Req r) {
        String name = r.s("name").toLowerCase(Locale.US);
        Map<Integer, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject m : filter(r, null)) {
            if (!m.get("name").getAsString().toLowerCase(Locale.US).contains(name)) continue;
            int id = m.get("sourceId").getAsInt();
            if (!groups.containsKey(id)) groups.put(id, new JsonArray());
            groups.get(id).add(view(m, "latest"));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonArray> e : groups.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("sourceId", e.getKey());
            g.addProperty("sourceName", sourceById(e.getKey()).get("name").getAsString());
            g.add("list", e.getValue());
            list.add(g);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    /** The same title in every source that has it, grouped by the sources' country. */
    private JsonElement findBookSource(Req r) {
        String name = r.s("name");
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject m : manga) {
            if (!m.get("name").getAsString().equalsIgnoreCase(name)) continue;
            JsonObject s = sourceById(m.get("sourceId").getAsInt());
            String country = s.get("country").getAsString();
            JsonObject item = view(m, "latest");
            item.addProperty("sourceName", s.get("name").getAsString());
            item.addProperty("country", country);
            if (!groups.containsKey(country)) groups.put(country, new JsonArray());
            groups.get(country).add(item);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("country", e.getKey());
            g.addProperty("bookCount", e.getValue().size());
            g.add("list", e.getValue());
            list.add(g);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    private JsonElement categorySearch(Req r) {
        String name = r.s("name");
        try {
            // ApiClient.searchCategory URL-encodes the name before the form encodes it again.
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            // keep the name as sent
        }
        return pageOf(filter(r, name), r.n("timestamp"), "card", true);
    }

    // ---- ranks, recommend lists, home ----

    private JsonElement rankTitles() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("lists")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject t = new JsonObject();
            t.addProperty("typeId", l.get("id").getAsString());
            t.addProperty("name", l.get("name").getAsString());
            t.addProperty("description", l.get("description").getAsString());
            long updated = 0;
            for (JsonObject m : listBooks(l)) updated = Math.max(updated, m.get("timestamp").getAsLong());
            t.addProperty("updateTime", updated);
            t.addProperty("lastUpdatTime", 0);
            list.add(t);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    private JsonObject list(String id) throws ApiError {
        for (JsonElement e : data.getAsJsonArray("lists")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new ApiError(1002);
    }

    private List<JsonObject> listBooks(JsonObject l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : l.getAsJsonArray("mangaIds")) {
            for (JsonObject m : manga) {
                if (m.get("mangaId").getAsString().equals(id.getAsString())) out.add(m);
            }
        }
        return out;
    }

    private JsonElement listPage(Req r, String id, String stringCursor) throws ApiError {
        JsonObject l = list(id);
        List<JsonObject> books = listBooks(l);
        Collections.sort(books, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong());
            }
        });
        JsonObject out = pageOf(books, r.n("timestamp"), "card", stringCursor != null);
        out.addProperty("description", l.get("description").getAsString());
        return out;
    }

    private JsonElement homePart1(Req r) {
        List<JsonObject> popular = filter(r, null);
        JsonObject out = new JsonObject();
        out.addProperty("popularCover", popular.isEmpty() ? "" : cover(popular.get(0)));
        out.addProperty("popularBookCount", popular.size());
        out.addProperty("timestamp", String.valueOf(popular.isEmpty() ? 0 : popular.get(0).get("timestamp").getAsLong()));
        JsonArray banners = new JsonArray();
        for (JsonObject m : byRank(popular).subList(0, Math.min(2, popular.size()))) {
            JsonObject b = view(m, "card");
            b.addProperty("bannerType", 1);
            // A banner's type is its click action: 2 opens the details of the title in linkContent.
            b.addProperty("type", 2);
            JsonObject info = new JsonObject();
            info.add("userCovers", new JsonArray());
            info.addProperty("count", readers(m.get("mangaId").getAsString()));
            b.add("info", info);
            banners.add(b);
        }
        out.add("banners", banners);
        out.add("list", pageOf(popular, 0, "card", false).get("list"));
        return out;
    }

    private JsonElement themeList(Req r) throws ApiError {
        long cursor = r.n("timestamp");
        long type = r.n("type");
        JsonArray list = new JsonArray();
        long last = cursor;
        boolean more = false;
        for (JsonElement e : data.getAsJsonArray("lists")) {
            JsonObject l = e.getAsJsonObject();
            long ts = l.get("timestamp").getAsLong();
            if ((type > 0 && l.get("type").getAsLong() != type) || (cursor > 0 && ts >= cursor)) continue;
            if (list.size() == pageSize) break;
            List<JsonObject> books = listBooks(l);
            JsonObject theme = new JsonObject();
            theme.addProperty("id", l.get("id").getAsString());
            theme.addProperty("title", l.get("name").getAsString());
            theme.addProperty("cover", books.isEmpty() ? "" : cover(books.get(0)));
            if (!books.isEmpty()) theme.add("banner", view(books.get(0), "card"));
            JsonArray items = new JsonArray();
            for (JsonObject m : books) items.add(view(m, "card"));
            theme.add("recommendList", items);
            list.add(theme);
            last = ts;
        }
        // The app asks every later page with type 2 and this answer's cursor.
        for (JsonElement e : data.getAsJsonArray("lists")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("type").getAsLong() == 2 && (last == 0 || l.get("timestamp").getAsLong() < last)) more = true;
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("timestamp", String.valueOf(last));
        out.addProperty("nextPage", more);
        return out;
    }

    // ---- details and chapters ----

    private JsonObject manga(String mangaId) throws ApiError {
        for (JsonObject m : manga) {
            if (m.get("mangaId").getAsString().equals(mangaId)) return m;
        }
        throw new ApiError(1002);
    }

    private JsonElement detail(Req r, JsonObject m) {
        String id = m.get("mangaId").getAsString();
        JsonObject out = new JsonObject();
        for (String key : new String[]{"mangaId", "name", "author", "description", "state", "tags", "contributor", "sourceId"}) {
            out.add(key, m.get(key));
        }
        StringBuilder category = new StringBuilder();
        for (JsonElement c : m.getAsJsonArray("category")) {
            category.append(category.length() == 0 ? "" : ", ").append(c.getAsString());
        }
        out.addProperty("category", category.toString());
        out.addProperty("cover", cover(m));
        out.addProperty("sourceName", sourceById(m.get("sourceId").getAsInt()).get("name").getAsString());
        out.addProperty("timestamp", String.valueOf(m.get("timestamp").getAsLong()));
        out.addProperty("isComics", m.get("type").getAsInt() == 2);
        JsonObject fav = favoritesOf(r).get(id);
        out.addProperty("isFavorites", fav != null);
        out.addProperty("readSpeed", fav == null ? 0 : fav.get("readSpeed").getAsInt());
        JsonArray chapters = new JsonArray();
        JsonArray all = m.getAsJsonArray("chapters");
        for (int i = 0; i < all.size(); i++) {
            JsonObject c = new JsonObject();
            c.addProperty("index", i + 1);
            c.addProperty("name", all.get(i).getAsJsonObject().get("name").getAsString());
            c.addProperty("updateTime", m.get("timestamp").getAsLong() - (all.size() - 1 - i) * 86400000L);
            c.addProperty("isPay", all.get(i).getAsJsonObject().has("price"));
            chapters.add(c);
        }
        out.add("chapters", chapters);
        JsonArray latest = new JsonArray();
        for (JsonObject c : commentsOf(id, "")) {
            if (latest.size() < pageSize) latest.add(commentView(c, r));
        }
        out.add("comments", latest);
        return out;
    }

    /** The source's next title (newest first) after the one whose timestamp the app sends, wrapping round. */
    private JsonElement randomDetail(Req r) throws ApiError {
        List<JsonObject> pool = filter(r, null);
        if (pool.isEmpty()) throw new ApiError(1002);
        for (JsonObject m : pool) {
            if (m.get("timestamp").getAsLong() < r.n("timestamp")) return detail(r, m);
        }
        return detail(r, pool.get(0));
    }

    private JsonElement chapterDetail(Req r) throws ApiError {
        JsonObject m = manga(r.s("mangaId"));
        int index = (int) r.n("index");
        JsonArray all = m.getAsJsonArray("chapters");
        // Chapters are numbered from 1. A chapter past either end answers with an empty name, which
        // the reader takes as "no more chapters".
        if (index < 1 || index > all.size()) {
            JsonObject none = new JsonObject();
            none.addProperty("name", "");
            none.add("pages", new JsonArray());
            return none;
        }
        JsonObject c = all.get(index - 1).getAsJsonObject();
        String mangaId = m.get("mangaId").getAsString();
        String chapterId = mangaId + "-" + index;
        boolean paid = c.has("price");
        JsonObject out = new JsonObject();
        out.addProperty("id", chapterId);
        out.addProperty("name", c.get("name").getAsString());
        out.addProperty("refers", getBaseUrl());
        out.addProperty("sourceId", String.valueOf(m.get("sourceId").getAsInt()));
        out.addProperty("mangaId", mangaId);
        // An unpaid chapter shows its first page only; nothing here ever marks it paid.
        int pages = paid ? 1 : c.get("pages").getAsInt();
        JsonArray list = new JsonArray();
        for (int p = 0; p < pages; p++) {
            JsonObject page = new JsonObject();
            page.addProperty("src", getBaseUrl() + "img/page/" + mangaId + "/" + index + "/" + p + ".png");
            page.addProperty("w", 200);
            page.addProperty("h", 300);
            list.add(page);
        }
        out.add("pages", list);
        out.addProperty("isComics", m.get("type").getAsInt() == 2);
        out.addProperty("isPay", paid);
        out.addProperty("price", paid ? c.get("price").getAsFloat() : 0);
        out.addProperty("goods", 0);
        out.addProperty("giftGoods", 0);
        out.addProperty("type", 1);
        List<JsonObject> chapterComments = commentsOf(mangaId, chapterId);
        out.addProperty("commentCount", chapterComments.size());
        JsonArray cs = new JsonArray();
        for (JsonObject cm : chapterComments) cs.add(commentView(cm, r));
        out.add("comments", cs);
        JsonObject like = new JsonObject();
        like.addProperty("type", 0);
        JsonArray others = new JsonArray();
        for (JsonObject o : byRank(filter(r, m.getAsJsonArray("category").get(0).getAsString()))) {
            if (o != m && others.size() < pageSize) others.add(view(o, "card"));
        }
        like.add("list", others);
        out.add("likeList", like);
        out.addProperty("timestamp", String.valueOf(m.get("timestamp").getAsLong()));
        return out;
    }

    // ---- favourites ----

    /** A logged-in user's favourites, or the guest ones of this device (its info header). */
    private Map<String, JsonObject> favoritesOf(Req r) {
        String owner = user(r) != null && !r.path.contains("/offline/") ? "user:" + r.token : "guest:" + r.info;
        Map<String, JsonObject> map = favorites.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            favorites.put(owner, map);
        }
        return map;
    }

    private JsonElement addFavorite(Req r) throws ApiError {
        return putFavorite(r, r.form.get("mangaId"), r.s("lastChapterCount"), r.s("readSpeed"));
    }

    private JsonObject putFavorite(Req r, String mangaId, String lastChapterCount, String readSpeed) throws ApiError {
        JsonObject m = manga(mangaId);
        JsonObject fav = new JsonObject();
        fav.addProperty("mangaId", mangaId);
        fav.addProperty("name", m.get("name").getAsString());
        fav.addProperty("cover", cover(m));
        fav.addProperty("author", m.get("author").getAsString());
        fav.addProperty("chapterCount", m.getAsJsonArray("chapters").size());
        fav.addProperty("lastChapterCount", toInt(lastChapterCount));
        fav.addProperty("readSpeed", toInt(readSpeed));
        fav.addProperty("timestamp", ++clock);
        favoritesOf(r).put(mangaId, fav);
        JsonObject out = new JsonObject();
        out.addProperty("mangaId", mangaId);
        out.addProperty("timestamp", clock);
        return out;
    }

    private JsonElement deleteFavorite(Req r) throws ApiError {
        if (favoritesOf(r).remove(r.s("mangaId")) == null) throw new ApiError(1002);
        return null;
    }

    private JsonElement favoriteList(Req r) {
        List<JsonObject> list = new ArrayList<>(favoritesOf(r).values());
        Collections.reverse(list);
        for (JsonObject fav : list) {
            for (JsonObject m : manga) {
                if (m.get("mangaId").getAsString().equals(fav.get("mangaId").getAsString())) {
                    fav.addProperty("chapterCount", m.getAsJsonArray("chapters").size());
                }
            }
        }
        return pageOf(list, r.n("timestamp"), null, false);
    }

    private JsonElement syncFavorites(Req r) throws ApiError {
        JsonArray books = r.json.getAsJsonArray("bookList");
        if (books == null) throw new ApiError(1001);
        for (JsonElement e : books) {
            JsonObject b = e.getAsJsonObject();
            putFavorite(r, b.get("mangaId").getAsString(), str(b, "lastChapterCount"), str(b, "readSpeed"));
        }
        return new JsonPrimitive(favoritesOf(r).size());
    }

    /** The current chapter count of each book id sent, for a logged-out device's favourites. */
    private JsonElement chapterCounts(Req r) throws ApiError {
        JsonArray ids = r.json.getAsJsonArray("mangaIds");
        if (ids == null) throw new ApiError(1001);
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject m = manga(id.getAsString());
            JsonObject fav = view(m, "latest");
            fav.addProperty("lastChapterCount", m.getAsJsonArray("chapters").size());
            list.add(fav);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("nextPage", false);
        return out;
    }

    private int readers(String mangaId) {
        int n = 0;
        for (Map<String, JsonObject> map : favorites.values()) {
            if (map.containsKey(mangaId)) n++;
        }
        return n;
    }

    // ---- comments ----

    private List<JsonObject> commentsOf(String mangaId, String chapterId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments) {
            if (c.get("mangaId").getAsString().equals(mangaId) && c.get("mangaChapterId").getAsString().equals(chapterId)) {
                out.add(c);
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong());
            }
        });
        return out;
    }

    private JsonObject commentView(JsonObject c, Req r) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            if (!e.getKey().equals("replies") && !e.getKey().equals("owner")) out.add(e.getKey(), e.getValue());
        }
        Set<String> who = likes.containsKey(str(c, "id")) ? likes.get(str(c, "id")) : new HashSet<String>();
        out.addProperty("isLike", r.token != null && who.contains(r.token));
        out.addProperty("hotCount", c.get("hotCount").getAsInt() + who.size());
        if (!c.has("userCover")) {
            out.addProperty("userCover", getBaseUrl() + "img/user/" + str(c, "userNickName") + ".png");
        }
        if (c.has("replies")) {
            JsonObject m = find(str(c, "mangaId"));
            if (m != null) {
                out.addProperty("mangaName", m.get("name").getAsString());
                out.addProperty("mangaCover", cover(m));
                out.addProperty("author", m.get("author").getAsString());
            }
            JsonArray replies = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("replies")) {
                if (replies.size() < 2) replies.add(commentView(e.getAsJsonObject(), r));
            }
            out.add("replyList", replies);
            out.addProperty("replyCount", c.getAsJsonArray("replies").size());
        }
        return out;
    }

    private JsonObject find(String mangaId) {
        for (JsonObject m : manga) {
            if (m.get("mangaId").getAsString().equals(mangaId)) return m;
        }
        return null;
    }

    private JsonElement commentList(Req r) {
        List<JsonObject> list = commentsOf(r.s("mangaId"), r.s("mangaChapterId"));
        JsonObject page = pageOf(list, r.n("timestamp"), null, true);
        JsonArray views = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("list")) views.add(commentView(e.getAsJsonObject(), r));
        page.add("list", views);
        return page;
    }

    private JsonElement postComment(Req r) throws ApiError {
        if (r.s("content").trim().isEmpty()) throw new ApiError(1001);
        manga(r.s("mangaId"));
        JsonObject user = user(r);
        JsonObject c = new JsonObject();
        c.addProperty("id", "c" + (++clock));
        for (String key : new String[]{"mangaId", "mangaChapterId", "mangaChapterIndex", "mangaChapterName", "content"}) {
            c.addProperty(key, r.s(key));
        }
        c.addProperty("userNickName", user.get("nickName").getAsString());
        c.addProperty("userCover", user.get("avatar").getAsString());
        c.addProperty("userType", 1);
        c.addProperty("hotCount", 0);
        c.addProperty("timestamp", clock);
        c.addProperty("owner", r.token);
        c.add("replies", new JsonArray());
        comments.add(c);
        return commentView(c, r);
    }

    /** Finds a comment, or the comment that holds the reply with this id (index 1 of the pair). */
    private JsonObject[] locate(String id) throws ApiError {
        for (JsonObject c : comments) {
            if (str(c, "id").equals(id)) return new JsonObject[]{c, null};
            for (JsonElement e : c.getAsJsonArray("replies")) {
                if (str(e.getAsJsonObject(), "id").equals(id)) return new JsonObject[]{c, e.getAsJsonObject()};
            }
        }
        throw new ApiError(1002);
    }

    private JsonElement reply(Req r) throws ApiError {
        if (r.s("content").trim().isEmpty()) throw new ApiError(1001);
        JsonObject[] target = locate(r.s("commentId"));
        JsonObject to = target[1] != null ? target[1] : target[0];
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "r" + (++clock));
        reply.addProperty("content", r.s("content"));
        reply.addProperty("userNickName", user(r).get("nickName").getAsString());
        reply.addProperty("userCover", user(r).get("avatar").getAsString());
        reply.addProperty("userType", 1);
        reply.addProperty("toUserNickName", str(to, "userNickName"));
        reply.addProperty("hotCount", 0);
        reply.addProperty("timestamp", clock);
        reply.addProperty("owner", r.token);
        reply.addProperty("replyType", (int) r.n("type"));
        target[0].getAsJsonArray("replies").add(reply);
        return commentView(reply, r);
    }

    private JsonElement replyList(Req r) throws ApiError {
        JsonObject[] target = locate(r.s("commentId"));
        List<JsonObject> replies = new ArrayList<>();
        for (JsonElement e : target[0].getAsJsonArray("replies")) replies.add(e.getAsJsonObject());
        Collections.reverse(replies);
        JsonObject page = pageOf(replies, r.n("timestamp"), null, true);
        JsonArray views = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("list")) views.add(commentView(e.getAsJsonObject(), r));
        page.add("list", views);
        page.add("question", commentView(target[0], r));
        return page;
    }

    private JsonElement like(Req r, boolean on) throws ApiError {
        String id = r.s("commentId");
        locate(id);
        if (!likes.containsKey(id)) likes.put(id, new HashSet<String>());
        if (on ? !likes.get(id).add(r.token) : !likes.get(id).remove(r.token)) throw new ApiError(1003);
        return null;
    }

    /** type 1: what this user wrote; type 2: replies others wrote to this user's comments. */
    private JsonElement userComments(Req r) {
        List<JsonObject> list = new ArrayList<>();
        String me = user(r).get("nickName").getAsString();
        for (JsonObject c : comments) {
            JsonObject m = find(str(c, "mangaId"));
            if (r.n("type") != 2 && r.token.equals(str(c, "owner"))) list.add(userComment(c, c, m, 0));
            for (JsonElement e : c.getAsJsonArray("replies")) {
                JsonObject reply = e.getAsJsonObject();
                boolean mine = r.token.equals(str(reply, "owner"));
                boolean toMe = !mine && me.equals(str(reply, "toUserNickName"));
                if (r.n("type") == 2 ? toMe : mine) list.add(userComment(reply, c, m, 2));
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong());
            }
        });
        return pageOf(list, r.n("timestamp"), null, true);
    }

    private JsonObject userComment(JsonObject c, JsonObject parent, JsonObject m, int replyType) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(c, "id"));
        out.addProperty("mangaId", str(parent, "mangaId"));
        out.addProperty("mangaName", m == null ? "" : m.get("name").getAsString());
        out.addProperty("mangaCover", m == null ? "" : cover(m));
        out.addProperty("author", m == null ? "" : m.get("author").getAsString());
        out.addProperty("chapterId", str(parent, "mangaChapterId"));
        out.addProperty("chapterIndex", str(parent, "mangaChapterIndex"));
        out.addProperty("chapterName", str(parent, "mangaChapterName"));
        out.addProperty("userNickName", str(c, "userNickName"));
        out.addProperty("userCover", str(c, "userCover"));
        out.addProperty("userType", c.get("userType").getAsInt());
        out.addProperty("content", str(c, "content"));
        out.addProperty("replyType", replyType);
        out.addProperty("sourceCommentId", str(parent, "id"));
        JsonArray question = new JsonArray();
        JsonObject q = new JsonObject();
        q.addProperty("userNickName", str(parent, "userNickName"));
        question.add(q);
        out.add("questionUsers", question);
        out.addProperty("questionContent", str(parent, "content"));
        out.addProperty("hotCount", c.get("hotCount").getAsInt());
        out.addProperty("timestamp", c.get("timestamp").getAsLong());
        return out;
    }

    private JsonElement deleteUserComment(Req r) throws ApiError {
        JsonObject[] target = locate(r.s("commentId"));
        JsonObject c = target[1] != null ? target[1] : target[0];
        if (!r.token.equals(str(c, "owner"))) throw new ApiError(1003);
        if (target[1] != null) {
            target[0].getAsJsonArray("replies").remove(target[1]);
        } else {
            comments.remove(target[0]);
        }
        return null;
    }

    // ---- account ----

    /** The sample notices, plus one acknowledgement for each feedback or report this device sent. */
    private JsonElement messages(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            list.add(message(str(m, "title"), str(m, "content"), m.get("actionType").getAsInt(), str(m, "actionVal"),
                    m.get("timestamp").getAsLong()));
        }
        for (String path : new String[]{"api/feedback/indexs", "api/report/book"}) {
            List<JsonElement> got = received.containsKey(path) ? received.get(path) : new ArrayList<JsonElement>();
            for (JsonElement e : got) {
                JsonObject item = e.getAsJsonObject();
                if (!String.valueOf(r.info).equals(str(item, "_info"))) continue;
                list.add(message(path.contains("report") ? "Report received" : "Feedback received",
                        str(item, "content"), 0, "", item.get("_received").getAsLong()));
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong());
            }
        });
        return pageOf(list, r.n("timestamp"), null, true);
    }

    private static JsonObject message(String title, String content, int actionType, String actionVal, long timestamp) {
        JsonObject m = new JsonObject();
        JsonObject t = new JsonObject();
        t.addProperty("icon", "");
        t.addProperty("content", title);
        m.add("title", t);
        JsonObject c = new JsonObject();
        c.addProperty("type", 0);
        c.addProperty("val", content);
        m.add("content", c);
        JsonObject a = new JsonObject();
        a.addProperty("type", actionType);
        a.addProperty("val", actionVal);
        m.add("action", a);
        m.addProperty("timestamp", timestamp);
        return m;
    }

    /** Orders come only from purchases; the stand-in sells nothing, so the list holds none. */
    private JsonElement orders(Req r) {
        return pageOf(new ArrayList<JsonObject>(), r.n("timestamp"), null, true);
    }

    /** Keeps an uploaded array under its path; answers how many records the path now holds. */
    private JsonElement store(Req r, String key) throws ApiError {
        JsonArray items = r.json.getAsJsonArray(key);
        if (items == null) throw new ApiError(1001);
        if (!received.containsKey(r.path)) received.put(r.path, new ArrayList<JsonElement>());
        for (JsonElement e : items) {
            if (e.isJsonObject()) {
                e.getAsJsonObject().addProperty("_info", String.valueOf(r.info));
                e.getAsJsonObject().addProperty("_received", ++clock);
            }
            received.get(r.path).add(e);
        }
        return new JsonPrimitive(received.get(r.path).size());
    }

    // ---- plumbing ----

    private String cover(JsonObject m) {
        return getBaseUrl() + "img/cover/" + m.get("mangaId").getAsString() + ".png";
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(o);
        return out;
    }

    private static void decodeForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** A plain one-colour PNG: covers 90x120, everything else 200x300, colour from the path. */
    static byte[] png(String path) throws IOException {
        int w = path.startsWith("img/cover/") ? 90 : 200;
        int h = path.startsWith("img/cover/") ? 120 : 300;
        int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) {
                z.write(rgb >> 16);
                z.write(rgb >> 8);
                z.write(rgb);
            }
        }
        z.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(body.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt((int) crc.getValue());
    }
}
