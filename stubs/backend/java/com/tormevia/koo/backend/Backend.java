/*
 * Stand-in for the app's REST backend (base <baseUrl>/api/v1/), the Instamojo token endpoint
 * (<baseUrl>/oauth2/token/) and the image host, plus the MQTT chat broker (ChatBroker).
 * It is a stand-in written from the app's callers, used by the tests only; state lives in memory,
 * loaded from a JSON seed file (stubs/backend/seed.json).
 */
package com.tormevia.koo.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class Backend {

    private static final Gson GSON = new Gson();
    /** Reads the seed including the transient (internal) fields. */
    private static final Gson SEED_GSON = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] NEXT_SECTION = {"basic", "photo", "college", "work", "interests"};
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The user object of POST/PUT users; transient fields are internal and never sent. */
    public static class User {
        int id;
        String facebookId = "", firstName = "", lastName = "", imageUrl = "", thumbnailUrl = "", email = "",
                phone = "", chatUsername = "", chatPassword = "", chatUrl = "";
        Integer chatPort;
        int onboardingStep, verificationStatus, isBlocked;
        String disapproveReason = "", facebookToken = "", api_token = "", gender = "";
        int age;
        String height = "", religion = "", city = "", company = "", position = "", salary = "", college = "",
                degree = "", job = "", interests = "";
        int coinLeft = 100;
        String referralCode = "";
        int isDiscoverable = 1;
        String playstoreReview = "0", facebookLike = "0", instagramLike = "0";
        List<Photo> photo = new ArrayList<>();
        transient int isDeleted;
        transient String fcmId = "", referredBy = "";
    }

    static class Photo {
        int id;
        String imageUrl = "", thumbnailUrl = "", isDisplay = "1";
        int isDeleted;
        transient String color = "#888888";
        transient int version;
    }

    static class Gift {
        int id;
        String name = "";
        int amount;
        String imageUrl = "";
        transient String color = "#cc3366";
    }

    /** One user's answer towards another (from -> to). isInterested: -1 none, 0 seen, 1 passed, 2 liked. */
    static class Like {
        String from, to; // facebookIds (seed) until resolved
        int isInterested = -1, giftId, isChatInitiated, isBlocked;
        String seenDateTime = "", expiryDateTime = "", mutualLikeExpiryDate = "", blockText = "";
    }

    static class Seed {
        List<User> users = new ArrayList<>();
        List<User> newUsers = new ArrayList<>();
        List<Gift> gifts = new ArrayList<>();
        JsonArray questions = new JsonArray();
        JsonObject purchaseItems = new JsonObject();
        List<Like> likes = new ArrayList<>();
        JsonArray chats = new JsonArray();
        JsonArray conversations = new JsonArray();
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Path seedFile;
    private Seed seed;
    private final List<User> users = new ArrayList<>();
    private final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    private final Map<String, Like> likes = new HashMap<>();
    private final List<Like> pendingLikes = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> paidPayments = new HashMap<>();
    private final Set<String> creditedPayments = new HashSet<>();
    private int nextUserId = 1, nextPhotoId = 1;
    private ChatBroker broker;
    private String baseUrl;

    private Backend(Path seedFile) {
        this.seedFile = seedFile;
    }

    /** Starts the broker and the HTTP server, on free ports of 127.0.0.1. */
    public static Backend start(Path seedFile) throws IOException {
        Backend backend = new Backend(seedFile);
        backend.broker = new ChatBroker(backend::checkChatLogin, 0);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        backend.load();
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String brokerHost() {
        return ChatBroker.HOST;
    }

    public int brokerPort() {
        return broker.port();
    }

    /** A snapshot of the user object (as POST users replies it), or null. */
    public synchronized JsonObject user(String facebookId) {
        User u = byFacebookId(facebookId);
        return u == null ? null : GSON.toJsonTree(u).getAsJsonObject();
    }

    /** The payment gateway reported paymentId paid for coins; only code among the tests calls this. */
    public synchronized void markPaid(String paymentId, int coins) {
        paidPayments.put(paymentId, coins);
    }

    /** The referral code the user's app posted (POST referrals), or "" (null for no such user). */
    public synchronized String referredBy(String facebookId) {
        User u = byFacebookId(facebookId);
        return u == null ? null : u.referredBy;
    }

    /** The FCM id the user's app sent (PUT users, fields=fcmId), or "" (null for no such user). */
    public synchronized String fcmId(String facebookId) {
        User u = byFacebookId(facebookId);
        return u == null ? null : u.fcmId;
    }

    /** Whether the user's app deleted the account (PUT users, fields=isDeleted). */
    public synchronized boolean isDeleted(String facebookId) {
        return byFacebookId(facebookId).isDeleted == 1;
    }

    /** Back to the seed's state, with a fresh broker on the same port (tests start from here). */
    public synchronized void reset() throws IOException {
        int port = broker.port();
        broker.stop();
        users.clear();
        gifts.clear();
        likes.clear();
        pendingLikes.clear();
        files.clear();
        paidPayments.clear();
        creditedPayments.clear();
        nextUserId = 1;
        nextPhotoId = 1;
        broker = new ChatBroker(this::checkChatLogin, port);
        load();
    }

    // ------------------------------------------------------------------ state

    private synchronized void load() throws IOException {
        seed = SEED_GSON.fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) {
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (User u : seed.users) {
            if (u.id == 0) {
                u.id = nextUserId++;
            }
            register(u);
            for (Photo p : u.photo) {
                p.id = nextPhotoId++;
                storePhoto(u, p, solidPng(p.color));
            }
            setProfileImage(u);
        }
        for (Gift g : seed.gifts) {
            g.imageUrl = baseUrl + "/files/gift-" + g.id + ".png";
            files.put("/files/gift-" + g.id + ".png", solidPng(g.color));
            gifts.put(g.id, g);
        }
        pendingLikes.addAll(seed.likes);
        resolveLikes();
    }

    /** Fills the server-owned fields the seed may leave out and adds the user. */
    private void register(User u) {
        if (u.api_token.isEmpty()) u.api_token = token();
        if (u.referralCode.isEmpty()) u.referralCode = "KOO" + token().substring(0, 6).toUpperCase();
        u.chatUsername = "user" + u.id;
        if (u.chatPassword.isEmpty()) u.chatPassword = token().substring(0, 12);
        u.chatUrl = ChatBroker.HOST;
        u.chatPort = broker.port();
        users.add(u);
    }

    /** Seed likes name users by facebookId; they take effect once both users exist. */
    private void resolveLikes() {
        pendingLikes.removeIf(l -> {
            User from = byFacebookId(l.from), to = byFacebookId(l.to);
            if (from != null && to != null) likes.put(from.id + ">" + to.id, l);
            return from != null && to != null;
        });
    }

    private User byFacebookId(String facebookId) {
        for (User u : users) if (u.facebookId.equals(facebookId)) return u;
        return null;
    }

    private User byId(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    private synchronized boolean checkChatLogin(String clientId, String username, String password) {
        if (username == null || password == null) return false;
        for (User u : users) if (u.chatUsername.equals(username) && u.chatPassword.equals(password)) return true;
        return false;
    }

    private Like like(int from, int to, boolean create) {
        Like l = likes.get(from + ">" + to);
        if (l == null && create) {
            l = new Like();
            likes.put(from + ">" + to, l);
        }
        return l;
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String now(long plusHours) {
        return LocalDateTime.now().plusHours(plusHours).format(DATE);
    }

    private static boolean expired(Like l) {
        return l != null && !l.expiryDateTime.isEmpty() && LocalDateTime.parse(l.expiryDateTime, DATE).isBefore(LocalDateTime.now());
    }

    private void spend(User u, int coins) {
        if (u.coinLeft - coins < 0) throw new ApiError(422, "Not enough coins: " + u.coinLeft + " left, " + coins + " needed");
        u.coinLeft -= coins;
    }

    // ------------------------------------------------------------------ http

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/") && method.equals("GET")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = files.get(path);
                }
                if (bytes == null) throw new ApiError(404, "No such file");
                send(ex, 200, isPng(bytes) ? "image/png" : "image/jpeg", bytes);
            } else if (path.equals("/oauth2/token/") && method.equals("POST")) {
                JsonObject r = new JsonObject();
                r.addProperty("access_token", token());
                r.addProperty("token_type", "Bearer");
                sendJson(ex, 200, r);
            } else if (path.startsWith("/api/v1/")) {
                JsonElement response;
                synchronized (this) {
                    response = api(method, path.substring(8).replaceAll("/+$", "").split("/"), ex, body);
                }
                JsonObject r = new JsonObject();
                r.addProperty("success", "true");
                r.add("response", response);
                sendJson(ex, 200, r);
            } else {
                throw new ApiError(404, "Unknown path");
            }
        } catch (ApiError e) {
            sendError(ex, e.code, e.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 500, String.valueOf(e));
        }
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("success", "false");
        r.addProperty("message", message);
        sendJson(ex, code, r);
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonElement api(String method, String[] seg, HttpExchange ex, byte[] body) {
        String route = method + " " + seg[0];
        if (route.equals("POST users") && seg.length == 1) return login(json(body));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        User me = null;
        if (auth != null && auth.startsWith("Bearer ") && auth.length() > 7) {
            for (User u : users) if (u.api_token.equals(auth.substring(7).trim())) me = u;
        }
        if (me == null) throw new ApiError(401, "Unauthorized");
        if (seg.length == 2) {
            int id;
            try {
                id = Integer.parseInt(seg[1]);
            } catch (NumberFormatException e) {
                throw new ApiError(404, "Unknown endpoint");
            }
            if (route.equals("POST photos")) return replacePhoto(me, id, multipart(ex, body));
            if (route.equals("DELETE photos")) return deletePhoto(me, id);
            throw new ApiError(404, "Unknown endpoint");
        }
        if (seg.length != 1) throw new ApiError(404, "Unknown endpoint");
        JsonObject req = method.equals("GET") || route.equals("POST photos") ? null : json(body);
        switch (route) {
            case "PUT users": return updateUser(me, req);
            case "GET myMatches": return matches(me, false);
            case "GET myHistory": return matches(me, true);
            case "PUT likes": return updateLike(me, req);
            case "GET nextMatch": {
                JsonObject r = new JsonObject();
                r.addProperty("nextMatchTime", LocalDate.now().plusDays(1).atStartOfDay().format(DATE));
                return r;
            }
            case "GET myChats": return mine(seed.chats, me);
            case "GET myConversations": return mine(seed.conversations, me);
            case "GET chatQuestions": return seed.questions;
            case "GET gifts": return GSON.toJsonTree(new ArrayList<>(gifts.values()));
            case "GET purchaseItems": return seed.purchaseItems;
            case "POST advertisements": {
                me.coinLeft += num(req, "coins");
                return coinLeft(me);
            }
            case "POST referrals": {
                me.referredBy = str(req, "referralCode");
                JsonObject r = new JsonObject();
                r.addProperty("referralCode", me.referredBy);
                return r;
            }
            case "POST photos": return addPhoto(me, multipart(ex, body));
            case "POST payments": {
                String paymentId = str(req, "paymentId");
                if (!paidPayments.containsKey(paymentId)) throw new ApiError(422, "Payment not found: " + paymentId);
                if (!creditedPayments.add(paymentId)) throw new ApiError(422, "Payment already credited: " + paymentId);
                me.coinLeft += paidPayments.get(paymentId);
                return coinLeft(me);
            }
            default: throw new ApiError(404, "Unknown endpoint");
        }
    }

    private static JsonObject json(byte[] body) {
        if (body.length == 0) return new JsonObject();
        JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) throw new ApiError(422, "Body must be a JSON object");
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) throw new ApiError(422, "Missing " + key);
        return e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, "Not a number: " + key);
        }
    }

    private static JsonObject coinLeft(User u) {
        JsonObject r = new JsonObject();
        r.addProperty("coinLeft", u.coinLeft);
        return r;
    }

    private static JsonArray mine(JsonArray items, User me) {
        JsonArray r = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userAId").getAsInt() == me.id || o.get("userBId").getAsInt() == me.id) r.add(o);
        }
        return r;
    }

    // ------------------------------------------------------------------ users

    private JsonElement login(JsonObject req) {
        String facebookId = str(req, "facebookId");
        User u = byFacebookId(facebookId);
        if (u == null) {
            u = new User();
            u.firstName = "New";
            u.lastName = "User";
            u.gender = "Male";
            for (User t : seed.newUsers) {
                if (t.facebookId.equals(facebookId)) u = SEED_GSON.fromJson(SEED_GSON.toJson(t), User.class);
            }
            u.facebookId = facebookId;
            u.id = nextUserId++;
            u.onboardingStep = 0;
            u.verificationStatus = 0;
            u.isBlocked = 0;
            u.photo = new ArrayList<>();
            register(u);
            resolveLikes();
        }
        u.facebookToken = req.has("token") ? str(req, "token") : "";
        return GSON.toJsonTree(u);
    }

    private JsonElement updateUser(User u, JsonObject req) {
        String fields = str(req, "fields");
        switch (fields) {
            case "basic":
                u.city = str(req, "city");
                u.height = str(req, "height");
                u.religion = str(req, "religion");
                break;
            case "college":
                u.college = str(req, "college");
                u.degree = str(req, "degree");
                u.job = str(req, "job");
                break;
            case "work":
                u.company = str(req, "company");
                u.position = str(req, "position");
                u.salary = str(req, "salary");
                break;
            case "interests":
                u.interests = str(req, "interests");
                break;
            case "photo":
                break;
            case "isDiscoverable":
                u.isDiscoverable = num(req, "isDiscoverable");
                break;
            case "isDeleted":
                u.isDeleted = num(req, "isDeleted");
                break;
            case "fcmId":
                u.fcmId = str(req, "fcmId");
                break;
            case "coinLeft":
                spend(u, -num(req, "coins"));
                break;
            default:
                throw new ApiError(422, "Unknown fields: " + fields);
        }
        if (u.onboardingStep >= 0 && u.onboardingStep < NEXT_SECTION.length && NEXT_SECTION[u.onboardingStep].equals(fields)) {
            u.onboardingStep++;
        }
        return GSON.toJsonTree(u);
    }

    // ------------------------------------------------------------------ matches and likes

    private JsonArray matches(User me, boolean history) {
        JsonArray r = new JsonArray();
        for (User o : users) {
            if (o == me) continue;
            Like mine = like(me.id, o.id, false);
            int answer = mine == null ? -1 : mine.isInterested;
            boolean done = answer == 1 || answer == 2 || (answer == 0 && expired(mine));
            if (history ? done : !done && o.isDiscoverable == 1 && o.isDeleted == 0 && !expired(mine)
                    && (me.gender.isEmpty() || o.gender.isEmpty() || !me.gender.equalsIgnoreCase(o.gender))) {
                r.add(match(me, o));
            }
        }
        return r;
    }

    private JsonObject match(User me, User o) {
        Like mine = like(me.id, o.id, false), theirs = like(o.id, me.id, false);
        int answer = mine == null ? -1 : mine.isInterested;
        JsonObject m = new JsonObject();
        m.addProperty("id", o.id);
        m.addProperty("firstName", o.firstName);
        m.addProperty("lastName", o.lastName);
        m.addProperty("imageUrl", o.imageUrl);
        m.addProperty("thumbnailUrl", o.thumbnailUrl);
        m.addProperty("age", o.age);
        String[] keys = {"height", "religion", "city", "company", "position", "salary", "college", "degree", "job", "interests"};
        String[] values = {o.height, o.religion, o.city, o.company, o.position, o.salary, o.college, o.degree, o.job, o.interests};
        for (int i = 0; i < keys.length; i++) m.addProperty(keys[i], values[i]);
        m.add("photo", GSON.toJsonTree(o.photo));
        m.add("giftSentByMe", giftSent(mine));
        m.add("giftSentToMe", giftSent(theirs));
        m.addProperty("isInterested", answer == 2 && theirs != null && theirs.isInterested == 2 ? 3 : answer);
        m.addProperty("seenDateTime", mine == null ? "" : mine.seenDateTime);
        m.addProperty("isExpired", answer == 0 && expired(mine) ? 1 : 0);
        m.addProperty("expiryDateTime", mine == null ? "" : mine.expiryDateTime);
        m.addProperty("isChatInitiated", mine == null ? 0 : mine.isChatInitiated);
        m.addProperty("mutualLikeExpiryDate", mine == null ? "" : mine.mutualLikeExpiryDate);
        m.addProperty("isBlocked", mine == null ? 0 : mine.isBlocked);
        return m;
    }

    private JsonObject giftSent(Like l) {
        Gift g = l == null ? null : gifts.get(l.giftId);
        JsonObject r = new JsonObject();
        r.addProperty("giftId", g == null ? 0 : g.id);
        r.addProperty("imageUrl", g == null ? "" : g.imageUrl);
        return r;
    }

    private JsonElement updateLike(User me, JsonObject req) {
        String fields = str(req, "fields");
        int userId = num(req, "userId");
        User other = byId(userId);
        if (other == null || other == me) throw new ApiError(422, "No such user: " + userId);
        Like mine = like(me.id, userId, true);
        JsonObject r = new JsonObject();
        r.addProperty("userId", userId);
        switch (fields) {
            case "isSeen":
                if (mine.seenDateTime.isEmpty()) {
                    mine.seenDateTime = now(0);
                    mine.expiryDateTime = now(24);
                }
                if (mine.isInterested == -1) mine.isInterested = 0;
                r.addProperty("seenDateTime", mine.seenDateTime);
                r.addProperty("expiryDateTime", mine.expiryDateTime);
                return r;
            case "isInterested": {
                int value = num(req, "isInterested");
                int giftId = req.has("giftId") ? num(req, "giftId") : 0;
                if (value != 1 && value != 2) throw new ApiError(422, "isInterested must be 1 or 2");
                if (giftId != 0) {
                    Gift g = gifts.get(giftId);
                    if (g == null) throw new ApiError(422, "No such gift: " + giftId);
                    spend(me, g.amount);
                    mine.giftId = giftId;
                }
                mine.isInterested = value;
                Like theirs = like(userId, me.id, false);
                boolean mutual = value == 2 && theirs != null && theirs.isInterested == 2;
                r.addProperty("isInterested", mutual ? 3 : value);
                r.addProperty("coinLeft", me.coinLeft);
                if (mutual) {
                    if (mine.mutualLikeExpiryDate.isEmpty()) mine.mutualLikeExpiryDate = now(24 * 7);
                    theirs.mutualLikeExpiryDate = mine.mutualLikeExpiryDate;
                    r.addProperty("mutualLikeExpiryDate", mine.mutualLikeExpiryDate);
                    r.addProperty("firstName", other.firstName);
                    r.addProperty("lastName", other.lastName);
                }
                return r;
            }
            case "isChatInitiated":
                spend(me, 200);
                mine.isChatInitiated = 1;
                like(userId, me.id, true).isChatInitiated = 1;
                r.addProperty("coinLeft", me.coinLeft);
                return r;
            case "isBlocked":
                mine.isBlocked = req.has("isBlocked") ? num(req, "isBlocked") : 1;
                for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                    if (!Arrays.asList("fields", "userId", "isBlocked").contains(e.getKey())) mine.blockText = e.getValue().getAsString();
                }
                r.addProperty("isBlocked", mine.isBlocked);
                return r;
            default:
                throw new ApiError(422, "Unknown fields: " + fields);
        }
    }

    // ------------------------------------------------------------------ photos

    private JsonElement addPhoto(User u, Map<String, byte[]> parts) {
        byte[] image = parts.get("image");
        if (image == null || image.length == 0) throw new ApiError(422, "Missing image");
        Photo p = new Photo();
        p.id = nextPhotoId++;
        storePhoto(u, p, image);
        setProfileImage(u);
        return GSON.toJsonTree(p);
    }

    private JsonElement replacePhoto(User u, int id, Map<String, byte[]> parts) {
        byte[] image = parts.get("image");
        if (image == null || image.length == 0) throw new ApiError(422, "Missing image");
        Photo p = findPhoto(u, id);
        files.remove(p.imageUrl.substring(baseUrl.length()));
        files.remove(p.thumbnailUrl.substring(baseUrl.length()));
        storePhoto(u, p, image);
        setProfileImage(u);
        return GSON.toJsonTree(p);
    }

    private JsonElement deletePhoto(User u, int id) {
        Photo p = findPhoto(u, id);
        u.photo.remove(p);
        files.remove(p.imageUrl.substring(baseUrl.length()));
        files.remove(p.thumbnailUrl.substring(baseUrl.length()));
        setProfileImage(u);
        return GSON.toJsonTree(p);
    }

    private Photo findPhoto(User u, int id) {
        for (Photo p : u.photo) if (p.id == id) return p;
        throw new ApiError(404, "No such photo: " + id);
    }

    /** Serves image as the photo's image and thumbnail (a new version path each time, so caches refresh). */
    private void storePhoto(User u, Photo p, byte[] image) {
        p.version++;
        String ext = isPng(image) ? ".png" : ".jpg";
        p.imageUrl = baseUrl + path(p, "photo") + ext;
        p.thumbnailUrl = baseUrl + path(p, "thumb") + ext;
        files.put(path(p, "photo") + ext, image);
        files.put(path(p, "thumb") + ext, image);
        if (!u.photo.contains(p)) u.photo.add(p);
    }

    private static String path(Photo p, String kind) {
        return "/files/" + kind + "-" + p.id + "-" + p.version;
    }

    private static void setProfileImage(User u) {
        u.imageUrl = u.photo.isEmpty() ? "" : u.photo.get(0).imageUrl;
        u.thumbnailUrl = u.photo.isEmpty() ? "" : u.photo.get(0).thumbnailUrl;
    }

    private static boolean isPng(byte[] b) {
        return b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    private static byte[] solidPng(String color) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color.replace("#", ""), 16);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) throw new ApiError(422, "Not a multipart body");
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
