/*
 * Stand-in for the events app's backend: a small in-memory HTTP server written from the app's
 * callers and models, for tests and the start command on this machine.
 *
 * All state lives in memory and is rebuilt from stubs/backend/seed.json by reset(). Every request
 * is handled under the server's lock, so what one call changes the next call sees. JSON keys follow
 * the app's model field names exactly. Image fields (imageUrl, imageURl, picture) are stored as
 * relative paths such as "/images/news301.png" and made absolute when a response is written.
 */
package com.mivirel.events.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final String SEED_PATH = "stubs/backend/seed.json";
    private static final String PLACEHOLDER_PATH = "stubs/backend/placeholder.png";
    private static final String[] USER_FIELDS =
            {"title", "email", "password", "companyName", "jobTitle", "phone", "linkedin", "about", "picture"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;
    private byte[] placeholder;

    // Seed content that calls never change (news, speakers, agenda, sponsors, startups).
    private JsonObject seed;
    private final Map<String, JsonObject> news = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> speakers = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> sessions = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> sessionDate = new HashMap<String, String>();
    private final Map<String, JsonObject> polls = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> pollSession = new HashMap<String, String>();
    private final Map<String, JsonObject> startups = new LinkedHashMap<String, JsonObject>();

    // Mutable state.
    private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, byte[]> pictures = new HashMap<Integer, byte[]>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final List<int[]> pending = new ArrayList<int[]>();       // {from, to}
    private final List<int[]> connections = new ArrayList<int[]>();   // {a, b}, unordered
    private final Map<Integer, Set<String>> favourites = new HashMap<Integer, Set<String>>();
    private final Map<String, Map<Integer, String>> votes = new HashMap<String, Map<Integer, String>>();
    private final List<JsonObject> asked = new ArrayList<JsonObject>();
    // Slot id -> {appoimentID, appoimentName, startupId, userId (0 = free), status}.
    private final Map<String, JsonObject> slots = new LinkedHashMap<String, JsonObject>();
    private int nextUserId;
    private int nextQuestionId;

    /** Thrown by handlers to answer an error status with a small JSON body. */
    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public BackendServer() {
        reset();
    }

    public void start() throws IOException {
        placeholder = Files.readAllBytes(Paths.get(PLACEHOLDER_PATH));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public String baseUrl() {
        return host() + "/api";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        System.out.println(backend.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    private String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---------------------------------------------------------------- seed

    public synchronized void reset() {
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED_PATH)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED_PATH, e);
        }
        for (Map<?, ?> m : Arrays.<Map<?, ?>>asList(news, speakers, sessions, sessionDate, polls, pollSession,
                startups, users, pictures, tokens, favourites, votes, slots)) {
            m.clear();
        }
        pending.clear();
        connections.clear();
        asked.clear();

        for (String key : new String[]{"topNews", "normalNews"}) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                news.put(str(e.getAsJsonObject(), "ID"), e.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("speakers")) {
            speakers.put(str(e.getAsJsonObject(), "ID"), e.getAsJsonObject());
        }
        for (JsonElement d : seed.getAsJsonArray("agenda")) {
            for (JsonElement e : d.getAsJsonObject().getAsJsonArray("sessions")) {
                JsonObject s = e.getAsJsonObject();
                sessions.put(str(s, "Id"), s);
                sessionDate.put(str(s, "Id"), str(d.getAsJsonObject(), "date"));
                for (JsonElement p : s.getAsJsonArray("polls")) {
                    polls.put(str(p.getAsJsonObject(), "ID"), p.getAsJsonObject());
                    pollSession.put(str(p.getAsJsonObject(), "ID"), str(s, "Id"));
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("startups")) {
            JsonObject st = e.getAsJsonObject();
            startups.put(str(st, "id"), st);
            for (JsonElement sl : st.getAsJsonArray("slots")) {
                JsonObject slot = sl.getAsJsonObject().deepCopy();
                slot.addProperty("startupId", str(st, "id"));
                slot.addProperty("userId", 0);
                slot.addProperty("status", "");
                slots.put(str(slot, "appoimentID"), slot);
            }
        }
        nextUserId = 1;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            int id = u.get("userId").getAsInt();
            users.put(id, u);
            nextUserId = Math.max(nextUserId, id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("connections")) {
            connections.add(new int[]{e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt()});
        }
        for (JsonElement e : seed.getAsJsonArray("pendingRequests")) {
            JsonObject r = e.getAsJsonObject();
            pending.add(new int[]{r.get("from").getAsInt(), r.get("to").getAsInt()});
        }
        for (JsonElement e : seed.getAsJsonArray("favourites")) {
            JsonObject f = e.getAsJsonObject();
            favouritesOf(f.get("userId").getAsInt()).add(str(f, "sessionId"));
        }
        for (JsonElement e : seed.getAsJsonArray("votes")) {
            JsonObject v = e.getAsJsonObject();
            votesOf(str(v, "questionID")).put(v.get("userId").getAsInt(), str(v, "answerID"));
        }
        nextQuestionId = 701;
        for (JsonElement e : seed.getAsJsonArray("askedQuestions")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            asked.add(q);
            nextQuestionId = Math.max(nextQuestionId, Integer.parseInt(str(q, "ID")) + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject slot = slots.get(str(a, "appoimentID"));
            slot.addProperty("userId", a.get("userId").getAsInt());
            slot.addProperty("status", str(a, "status"));
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(ex, path.substring("/images/".length()));
                return;
            }
            JsonElement body;
            synchronized (this) {
                // Copied under the lock so the reply never shares objects with the live state.
                body = route(ex, path).deepCopy();
            }
            send(ex, 200, absolutize(body));
        } catch (ApiError e) {
            send(ex, e.status, error(e.getMessage()));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                | NumberFormatException e) {
            send(ex, 400, error("malformed request: " + e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, error("server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        if (name.matches("user-\\d{1,9}\\.jpg")) {
            synchronized (this) {
                bytes = pictures.get(Integer.parseInt(name.substring(5, name.length() - 4)));
            }
        }
        ex.getResponseHeaders().set("Content-Type", bytes != null ? "image/jpeg" : "image/png");
        byte[] out = bytes != null ? bytes : placeholder;
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    /** Makes every relative image path absolute; an empty one becomes the placeholder. */
    private JsonElement absolutize(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                absolutize(item);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                String key = entry.getKey();
                JsonElement v = entry.getValue();
                if ((key.equals("imageUrl") || key.equals("imageURl") || key.equals("picture"))
                        && (v.isJsonNull() || v.isJsonPrimitive())) {
                    String s = v.isJsonNull() ? "" : v.getAsString();
                    if (s.isEmpty()) {
                        s = "/images/placeholder.png";
                    }
                    if (s.startsWith("/")) {
                        entry.setValue(new JsonPrimitive(host() + s));
                    }
                } else {
                    absolutize(v);
                }
            }
        }
        return e;
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        JsonElement e = JsonParser.parseString(new String(buf.toByteArray(), StandardCharsets.UTF_8));
        if (!e.isJsonObject()) {
            throw new ApiError(400, "body must be a JSON object");
        }
        return e.getAsJsonObject();
    }

    /** The caller's user id, or 0 when the token is missing or unknown. */
    private int caller(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return 0;
        }
        String token = header.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = token.substring(7).trim();
        }
        Integer id = tokens.get(token);
        return id == null ? 0 : id;
    }

    private int requireUser(HttpExchange ex) {
        int id = caller(ex);
        if (id == 0) {
            throw new ApiError(401, "login required");
        }
        return id;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int parseId(String s) {
        return s.trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : -1;
    }

    private static String required(JsonObject o, String key) {
        String v = str(o, key).trim();
        if (v.isEmpty()) {
            throw new ApiError(400, key + " is required");
        }
        return v;
    }

    // ---------------------------------------------------------------- routing

    private JsonElement route(HttpExchange ex, String path) throws IOException {
        if (!path.startsWith("/api/")) {
            throw new ApiError(404, "not found");
        }
        String[] parts = path.substring(5).split("/");
        if (parts.length < 2) {
            throw new ApiError(404, "not found");
        }
        String key = ex.getRequestMethod().toUpperCase(Locale.ROOT) + " "
                + (parts[0] + "/" + parts[1]).toLowerCase(Locale.ROOT);
        String arg = parts.length > 2 ? parts[2] : "";
        switch (key) {
            case "POST account/register": return register(readBody(ex));
            case "POST account/login": return login(readBody(ex));
            case "GET event/getpofile": return userJson(users.get(requireUser(ex)));
            case "POST event/updateprofile": return updateProfile(requireUser(ex), readBody(ex));
            case "GET event/gethome": return home(caller(ex));
            case "GET event/getnewsdetials": return found(news.get(arg), "news");
            case "GET event/getagenda": return agenda(caller(ex), false);
            case "GET event/getallfavourate": return agenda(requireUser(ex), true);
            case "POST event/favourateaction": return favourite(requireUser(ex), readBody(ex), true);
            case "POST event/unfavourateaction": return favourite(requireUser(ex), readBody(ex), false);
            case "GET event/getsessiondetails": return sessionDetails(caller(ex), arg);
            case "POST event/askquestion": return askQuestion(requireUser(ex), readBody(ex));
            case "POST event/answerquesiton": return vote(requireUser(ex), readBody(ex));
            case "GET event/getquestions": return questions(caller(ex));
            case "GET event/getallspeaker": return wrap("AllSpeaker", new ArrayList<JsonObject>(speakers.values()));
            case "GET event/getallsponsors": return wrap("AllSponsers", seed.getAsJsonArray("sponsors"));
            case "GET event/getallstartups": return allStartups();
            case "GET event/getstartupdetailsbyid": return startupJson(found(startups.get(arg), "startup"));
            case "GET event/getavaliableappoiments": return freeSlots(arg);
            case "POST event/requestappoiment": return book(requireUser(ex), readBody(ex));
            case "GET event/getappoiments": return appointments(requireUser(ex));
            case "GET event/getnetwork": return network(caller(ex));
            case "GET event/getpersondetails": return person(requireUser(ex), arg);
            case "POST event/sendrequest": return sendRequest(requireUser(ex), readBody(ex));
            case "GET event/getallrequests": return requests(requireUser(ex));
            case "GET event/getallnotification": return notifications(caller(ex));
            default: throw new ApiError(404, "not found");
        }
    }

    private static <T> T found(T value, String what) {
        if (value == null) {
            throw new ApiError(404, "unknown " + what);
        }
        return value;
    }

    private JsonObject wrap(String key, Iterable<? extends JsonElement> items) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : items) {
            arr.add(e);
        }
        JsonObject o = new JsonObject();
        o.add(key, arr);
        return o;
    }

    // ---------------------------------------------------------------- account and profile

    private JsonObject register(JsonObject body) {
        JsonObject u = new JsonObject();
        for (String f : USER_FIELDS) {
            // The password is kept exactly as sent; the other fields are trimmed.
            String v = required(body, f);
            u.addProperty(f, f.equals("password") ? str(body, f) : v);
        }
        if (userByEmail(str(u, "email")) != 0) {
            throw new ApiError(400, "email already used");
        }
        int id = nextUserId;
        storePicture(id, u, str(u, "picture"));
        nextUserId++;
        u.addProperty("userId", id);
        u.addProperty("isPublic", "true");
        users.put(id, u);
        return tokenFor(id);
    }

    private JsonObject login(JsonObject body) {
        int id = userByEmail(str(body, "email").trim());
        if (id == 0 || !str(users.get(id), "password").equals(str(body, "password"))) {
            throw new ApiError(401, "wrong email or password");
        }
        return tokenFor(id);
    }

    private JsonObject tokenFor(int userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        return o;
    }

    private int userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (str(u, "email").equalsIgnoreCase(email)) {
                return u.get("userId").getAsInt();
            }
        }
        return 0;
    }

    /** Decodes a Base64 JPEG (an optional "data:...," prefix is dropped) and points picture at it. */
    private void storePicture(int userId, JsonObject user, String base64) {
        String data = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(data.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "picture is not Base64");
        }
        if (bytes.length == 0) {
            throw new ApiError(400, "picture is empty");
        }
        pictures.put(userId, bytes);
        user.addProperty("picture", "/images/user-" + userId + ".jpg");
    }

    private JsonObject updateProfile(int id, JsonObject body) {
        JsonObject u = users.get(id);
        String email = str(body, "email").trim();
        if (!email.isEmpty()) {
            int other = userByEmail(email);
            if (other != 0 && other != id) {
                throw new ApiError(400, "email already used");
            }
        }
        // Empty or missing fields keep their old value; the picture is replaced only when sent.
        String picture = str(body, "picture");
        if (!picture.trim().isEmpty()) {
            storePicture(id, u, picture);
        }
        for (String f : USER_FIELDS) {
            String v = str(body, f);
            if (!f.equals("picture") && !v.trim().isEmpty()) {
                u.addProperty(f, f.equals("password") ? v : v.trim());
            }
        }
        if (!str(body, "isPublic").isEmpty()) {
            u.addProperty("isPublic", String.valueOf(Boolean.parseBoolean(str(body, "isPublic").trim())));
        }
        return ok();
    }

    /** UserModel as the app reads it, without the password. */
    private JsonObject userJson(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        return o;
    }

    // ---------------------------------------------------------------- news

    private JsonObject home(int uid) {
        JsonObject o = new JsonObject();
        if (uid != 0) {
            o.add("currentUserData", userJson(users.get(uid)));
        } else {
            JsonObject anon = new JsonObject();
            anon.addProperty("userId", 0);
            o.add("currentUserData", anon);
        }
        o.add("topNews", seed.getAsJsonArray("topNews"));
        o.add("normalNews", seed.getAsJsonArray("normalNews"));
        return o;
    }

    // ---------------------------------------------------------------- agenda and sessions

    private Set<String> favouritesOf(int uid) {
        Set<String> set = favourites.get(uid);
        if (set == null) {
            set = new LinkedHashSet<String>();
            favourites.put(uid, set);
        }
        return set;
    }

    private Map<Integer, String> votesOf(String pollId) {
        Map<Integer, String> m = votes.get(pollId);
        if (m == null) {
            m = new HashMap<Integer, String>();
            votes.put(pollId, m);
        }
        return m;
    }

    private JsonArray sessionSpeakers(JsonObject s) {
        JsonArray arr = new JsonArray();
        for (JsonElement id : s.getAsJsonArray("speakerIds")) {
            JsonObject sp = speakers.get(id.getAsString());
            if (sp != null) {
                arr.add(sp);
            }
        }
        return arr;
    }

    private JsonObject sessionRow(JsonObject s, int uid) {
        String id = str(s, "Id");
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("type", "session");
        o.addProperty("date", sessionDate.get(id));
        o.addProperty("rondomColor", str(s, "rondomColor"));
        o.addProperty("sessionTitle", str(s, "sessionTitle"));
        o.addProperty("time", str(s, "time"));
        o.addProperty("location", str(s, "location"));
        o.add("speakers", sessionSpeakers(s));
        o.addProperty("isFavourate", String.valueOf(uid != 0 && favouritesOf(uid).contains(id)));
        return o;
    }

    /** The whole agenda with day heads, or only the caller's favourite sessions. */
    private JsonArray agenda(int uid, boolean favouritesOnly) {
        JsonArray arr = new JsonArray();
        for (JsonElement d : seed.getAsJsonArray("agenda")) {
            JsonObject day = d.getAsJsonObject();
            if (!favouritesOnly) {
                JsonObject head = new JsonObject();
                head.addProperty("type", "head");
                head.addProperty("title", str(day, "title"));
                head.addProperty("date", str(day, "date"));
                head.addProperty("isFavourate", "false");
                head.add("speakers", new JsonArray());
                arr.add(head);
            }
            for (JsonElement e : day.getAsJsonArray("sessions")) {
                JsonObject row = sessionRow(e.getAsJsonObject(), uid);
                if (!favouritesOnly || row.get("isFavourate").getAsString().equals("true")) {
                    arr.add(row);
                }
            }
        }
        return arr;
    }

    private JsonObject favourite(int uid, JsonObject body, boolean add) {
        String id = str(body, "sessionID").trim();
        found(sessions.get(id), "session");
        if (add) {
            favouritesOf(uid).add(id);
        } else {
            favouritesOf(uid).remove(id);
        }
        return ok();
    }

    private JsonObject sessionDetails(int uid, String id) {
        JsonObject s = found(sessions.get(id), "session");
        JsonObject o = sessionRow(s, uid);
        JsonObject speakerWrap = new JsonObject();
        speakerWrap.add("AllSpeaker", sessionSpeakers(s));
        o.add("Speaker", speakerWrap);
        JsonArray pollArr = new JsonArray();
        for (JsonElement p : s.getAsJsonArray("polls")) {
            JsonObject poll = p.getAsJsonObject().deepCopy();
            poll.addProperty("answer", "");
            Map<Integer, String> pollVotes = votesOf(str(poll, "ID"));
            for (JsonElement a : poll.getAsJsonArray("Question_Answer")) {
                int count = 0;
                for (String chosen : pollVotes.values()) {
                    if (chosen.equals(str(a.getAsJsonObject(), "answerID"))) {
                        count++;
                    }
                }
                a.getAsJsonObject().addProperty("votes", count);
            }
            pollArr.add(poll);
        }
        JsonObject questionWrap = new JsonObject();
        questionWrap.add("AllQuestion", pollArr);
        o.add("Question", questionWrap);
        o.addProperty("description", str(s, "description"));
        o.addProperty("twitterHash", str(s, "twitterHash"));
        return o;
    }

    // ---------------------------------------------------------------- questions and polls

    private JsonObject askQuestion(int uid, JsonObject body) {
        String sessionId = required(body, "SessionID");
        if (!sessions.containsKey(sessionId)) {
            throw new ApiError(400, "unknown session");
        }
        JsonObject q = new JsonObject();
        q.addProperty("ID", String.valueOf(nextQuestionId++));
        q.addProperty("userId", uid);
        q.addProperty("sessionId", sessionId);
        q.addProperty("speakerId", str(body, "SpeakerID"));
        q.addProperty("question", required(body, "question"));
        q.addProperty("answer", "");
        asked.add(q);
        return ok();
    }

    private JsonObject vote(int uid, JsonObject body) {
        String pollId = str(body, "questionID").trim();
        String sessionId = str(body, "sessionID").trim();
        String answerId = str(body, "answerID").trim();
        JsonObject poll = polls.get(pollId);
        if (poll == null || (!sessionId.isEmpty() && !sessionId.equals(pollSession.get(pollId)))) {
            throw new ApiError(400, "unknown poll");
        }
        for (JsonElement a : poll.getAsJsonArray("Question_Answer")) {
            if (str(a.getAsJsonObject(), "answerID").equals(answerId)) {
                votesOf(pollId).put(uid, answerId);
                return ok();
            }
        }
        throw new ApiError(400, "unknown answer");
    }

    private JsonObject questions(int uid) {
        JsonArray all = new JsonArray();
        JsonArray mine = new JsonArray();
        for (JsonObject q : asked) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", str(q, "ID"));
            o.addProperty("question", str(q, "question"));
            o.addProperty("answer", str(q, "answer"));
            all.add(o);
            if (uid != 0 && q.get("userId").getAsInt() == uid) {
                mine.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("All", all);
        o.add("myQuestions", mine);
        return o;
    }

    // ---------------------------------------------------------------- startups and appointments

    private JsonObject startupJson(JsonObject st) {
        JsonObject o = st.deepCopy();
        o.remove("slots");
        return o;
    }

    private JsonObject allStartups() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject st : startups.values()) {
            list.add(startupJson(st));
        }
        return wrap("AllStartups", list);
    }

    private JsonArray freeSlots(String startupId) {
        found(startups.get(startupId), "startup");
        JsonArray arr = new JsonArray();
        for (JsonObject slot : slots.values()) {
            if (str(slot, "startupId").equals(startupId) && slot.get("userId").getAsInt() == 0) {
                JsonObject o = new JsonObject();
                o.addProperty("appoimentName", str(slot, "appoimentName"));
                o.addProperty("appoimentID", str(slot, "appoimentID"));
                arr.add(o);
            }
        }
        return arr;
    }

    private JsonObject book(int uid, JsonObject body) {
        String startupId = str(body, "startupID").trim();
        JsonObject slot = slots.get(str(body, "appoimentID").trim());
        if (slot == null || (!startupId.isEmpty() && !startupId.equals(str(slot, "startupId")))) {
            throw new ApiError(400, "unknown appointment slot");
        }
        if (slot.get("userId").getAsInt() != 0) {
            throw new ApiError(400, "slot already taken");
        }
        // One booking a startup: a new slot moves the caller's booking there (Reschedule).
        freeBooking(uid, str(slot, "startupId"));
        slot.addProperty("userId", uid);
        slot.addProperty("status", "pending");
        return ok();
    }

    /**
     * Frees the slots the user holds at the startup; true when there was one.
     */
    private boolean freeBooking(int uid, String startupId) {
        boolean freed = false;
        for (JsonObject slot : slots.values()) {
            if (str(slot, "startupId").equals(startupId) && slot.get("userId").getAsInt() == uid) {
                slot.addProperty("userId", 0);
                slot.addProperty("status", "");
                freed = true;
            }
        }
        return freed;
    }

    private JsonObject appointments(int uid) {
        JsonArray accepted = new JsonArray();
        JsonArray pendingArr = new JsonArray();
        for (JsonObject slot : slots.values()) {
            if (slot.get("userId").getAsInt() == uid) {
                JsonObject o = startupJson(startups.get(str(slot, "startupId")));
                o.addProperty("AppoimentTime", str(slot, "appoimentName"));
                o.addProperty("appoimentID", str(slot, "appoimentID"));
                o.addProperty("appoimentstatus", str(slot, "status"));
                (str(slot, "status").equals("Accepted") ? accepted : pendingArr).add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("Accepted", accepted);
        o.add("pending", pendingArr);
        return o;
    }

    // ---------------------------------------------------------------- network and requests

    private boolean connected(int a, int b) {
        for (int[] c : connections) {
            if ((c[0] == a && c[1] == b) || (c[0] == b && c[1] == a)) {
                return true;
            }
        }
        return false;
    }

    /** The open request between the two people in either direction, or null. */
    private int[] openRequest(int a, int b) {
        for (int[] r : pending) {
            if ((r[0] == a && r[1] == b) || (r[0] == b && r[1] == a)) {
                return r;
            }
        }
        return null;
    }

    /** NetworkModel of a person as seen by the caller (uid 0 for anonymous). */
    private JsonObject personJson(JsonObject u, int uid) {
        int id = u.get("userId").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("ID", String.valueOf(id));
        o.addProperty("name", str(u, "title"));
        o.addProperty("imageUrl", str(u, "picture"));
        o.addProperty("jobTitle", str(u, "jobTitle"));
        o.addProperty("companyName", str(u, "companyName"));
        o.addProperty("about", str(u, "about"));
        int[] req = uid == 0 ? null : openRequest(uid, id);
        if (uid != 0 && connected(uid, id)) {
            o.addProperty("requestStatus", "Accept");
            o.addProperty("requestSenderID", "0");
            JsonObject contact = new JsonObject();
            contact.addProperty("Email", str(u, "email"));
            contact.addProperty("linkedin", str(u, "linkedin"));
            contact.addProperty("phone", str(u, "phone"));
            o.add("ContectInforamtion", contact);
        } else if (req != null) {
            o.addProperty("requestStatus", "pending");
            o.addProperty("requestSenderID", String.valueOf(req[0]));
        } else {
            o.addProperty("requestStatus", "none");
            o.addProperty("requestSenderID", "0");
        }
        return o;
    }

    private JsonArray network(int uid) {
        JsonArray arr = new JsonArray();
        for (JsonObject u : users.values()) {
            if (u.get("userId").getAsInt() != uid) {
                arr.add(personJson(u, uid));
            }
        }
        return arr;
    }

    private JsonObject person(int uid, String id) {
        return personJson(found(users.get(parseId(id)), "person"), uid);
    }

    private JsonObject sendRequest(int uid, JsonObject body) {
        String personId = required(body, "personID");
        String type = required(body, "requestType");
        int pid = parseId(personId);
        boolean isPerson = users.containsKey(pid) && pid != uid;
        if (type.equals("Add") && isPerson && !connected(uid, pid) && openRequest(uid, pid) == null) {
            pending.add(new int[]{uid, pid});
            return ok();
        }
        if ((type.equals("Accept") || type.equals("Reject")) && removePending(pid, uid)) {
            if (type.equals("Accept")) {
                connections.add(new int[]{uid, pid});
            }
            return ok();
        }
        if (type.equals("Cancel")) {
            if (removePending(uid, pid)) {
                return ok();
            }
            // The appointments tab cancels a booking by sending the startup id as personID.
            if (freeBooking(uid, personId)) {
                return ok();
            }
        }
        if (type.equals("remove")) {
            for (Iterator<int[]> it = connections.iterator(); it.hasNext(); ) {
                int[] c = it.next();
                if ((c[0] == uid && c[1] == pid) || (c[0] == pid && c[1] == uid)) {
                    it.remove();
                    return ok();
                }
            }
        }
        throw new ApiError(400, "nothing to " + type + " for " + personId);
    }

    private boolean removePending(int from, int to) {
        for (Iterator<int[]> it = pending.iterator(); it.hasNext(); ) {
            int[] r = it.next();
            if (r[0] == from && r[1] == to) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private JsonObject requests(int uid) {
        JsonArray accepted = new JsonArray();
        JsonArray received = new JsonArray();
        for (JsonObject u : users.values()) {
            int id = u.get("userId").getAsInt();
            if (id == uid) {
                continue;
            }
            if (connected(uid, id)) {
                accepted.add(personJson(u, uid));
            } else {
                int[] r = openRequest(uid, id);
                if (r != null && r[0] == id) {
                    received.add(personJson(u, uid));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("Accepted", accepted);
        o.add("RecivcePending", received);
        return o;
    }

    private JsonArray notifications(int uid) {
        JsonArray arr = seed.getAsJsonArray("notifications").deepCopy();
        if (uid != 0) {
            for (int[] r : pending) {
                if (r[1] == uid) {
                    JsonObject sender = users.get(r[0]);
                    JsonObject n = new JsonObject();
                    n.addProperty("id", String.valueOf(r[0]));
                    n.addProperty("type", "request");
                    n.addProperty("title", "Connection request");
                    n.addProperty("body", str(sender, "title") + " wants to connect");
                    n.addProperty("imageURl", str(sender, "picture"));
                    n.addProperty("notificationStatus", "unread");
                    arr.add(n);
                }
            }
        }
        return arr;
    }
}
