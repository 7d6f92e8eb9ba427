// Stand-in for the game-center, Sina Weibo, YeePay and licence servers the SDK calls (see the class comment).
package com.galvero.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the outside servers the game-center SDK talks to, which can't be had here:
 * <ul>
 * <li>the game-center server (paths /api, /events and /auth: the API, the event collector and the
 * OAuth 1.0 endpoints), with players identified by the oauth_token of the Authorization header;</li>
 * <li>the Sina Weibo v1 API (/sina/: OAuth incl. xAuth, verify_credentials, statuses, friends);</li>
 * <li>the YeePay card gateway (/yeepay/command), which answers every charge unpaid;</li>
 * <li>the licence server (/license), which always refuses.</li>
 * </ul>
 * One program, JDK only, listening on 127.0.0.1. It starts from the seed data in
 * stubs/server/seed.properties and keeps in memory what the client posts, so later answers
 * (rank lists, friends, challenges, ...) are computed from it. Game-center purchases of products
 * always answer unpaid ({"err_detail":"11"}); the system property standin.seed names a further seed
 * file whose records are added to (or replace) those of the seed data.
 * <p>
 * Run from the repository root: {@code java stubs/server/com/galvero/standin/StandInServer.java [port]};
 * without a port it takes the port of server-url in src/main/assets/dgc.properties.
 */
public class StandInServer {

    private static final String SEED = "stubs/server/seed.properties";
    private static final String SETTINGS = "src/main/assets/dgc.properties";
    private static final int PAGE = 20;
    private static final long DAY = 24 * 3600;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final int mPort;
    private final Random mRandom = new Random();
    private int mNextId = 5000;

    // game-center data
    private Map<String, String> mGame = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> mLeaderboards = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> mAchievements = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> mModes = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> mProducts = new LinkedHashMap<>();
    private final List<Map<String, String>> mPayMethods = new ArrayList<>();
    private String[] mFactors;
    private String[] mUpdate;
    private final Map<String, Player> mPlayers = new LinkedHashMap<>();
    private final List<Score> mScores = new ArrayList<>();
    private final Map<String, Challenge> mChallenges = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> mPayments = new LinkedHashMap<>();
    private final List<Popup> mPopups = new ArrayList<>();
    private final List<Activity> mActivities = new ArrayList<>();
    private final List<String[]> mNewPlayerChallenges = new ArrayList<>();
    private int mNewPlayerBeans;
    private final Map<String, String> mDevices = new HashMap<>();
    // OAuth: request token -> secret, authorized request token -> player id / verifier, access token -> player id
    private final Map<String, String> mRequestTokens = new HashMap<>();
    private final Map<String, String> mAuthorized = new HashMap<>();
    private final Map<String, String> mAccessTokens = new HashMap<>();

    // Sina data
    private final Map<String, SinaUser> mSinaUsers = new LinkedHashMap<>();
    private final Map<String, String> mSinaRequestTokens = new HashMap<>();
    private final Map<String, String> mSinaVerifiers = new HashMap<>();
    private final Map<String, String> mSinaAccess = new HashMap<>();
    private final Set<String> mSinaRevoked = new HashSet<>();
    private final List<String[]> mSinaStatuses = new ArrayList<>();

    /** A game-center player and what the client posted for him. */
    private static final class Player {
        String id, nickname, message = "", loginName, password, phone, avatarUrl;
        int gender, status, statusVisible;
        boolean allowPush = true, allowMail = true, paySecurity;
        long created, birthday, lastLogin;
        byte[] avatar;
        float coins, beans, giftBeans;
        String sinaId, sinaToken, sinaSecret, sinaScreenName, sinaAvatar, sinaGender;
        final Set<String> following = new LinkedHashSet<>();
        final Map<String, String> connections = new LinkedHashMap<>();
        final Map<String, List<String>> imported = new LinkedHashMap<>();
        final Map<String, float[]> achievements = new LinkedHashMap<>();
        final Map<String, long[]> achievementTimes = new HashMap<>();
        final Map<String, long[]> items = new LinkedHashMap<>();
        final Map<String, String> contact = new LinkedHashMap<>();
        final List<String> events = new ArrayList<>();
        int playTimes;
        long firstPlayed, lastPlayed;
        boolean favorite;
    }

    private static final class Score {
        String id, playerId, leaderboardId, ps;
        int score;
        long created;
    }

    private static final class Challenge {
        String id, modeId, contender, contestant, context, ps;
        int stake, chance = 3, contenderScore, contestantScore, contenderWon = 2;
        boolean closed, rejected, accepted, isPrivate = true, contestantPlayed;
        long created, closedAt;
    }

    private static final class Popup {
        String id, to, from, content, link;
        int type, priority;
        boolean active = true;
        long created;
    }

    private static final class Activity {
        String playerId, content;
        boolean challenge;
        long created;
    }

    private static final class SinaUser {
        String uid, screenName, gender, login, password;
        long created;
        final Set<String> following = new LinkedHashSet<>();
    }

    /** Thrown by a handler for a 4xx answer with its message. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One HTTP exchange: path below the prefix, query and form parameters, OAuth header fields. */
    private static final class Req {
        String method, path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> oauth = new HashMap<>();
        final Map<String, byte[]> parts = new HashMap<>();

        String get(String key) {
            return params.get(key);
        }

        String need(String key) {
            String v = params.get(key);
            if (v == null || v.isEmpty())
                throw new Refusal(400, "missing parameter " + key);
            return v;
        }

        int getInt(String key, int def) {
            String v = params.get(key);
            if (v == null || v.isEmpty())
                return def;
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Refusal(400, "bad parameter " + key);
            }
        }
    }

    private StandInServer(int port) throws IOException {
        loadSeed();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mPort = mServer.getAddress().getPort();
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newFixedThreadPool(8);
        mServer.setExecutor(mExecutor);
    }

    /** Starts a server with fresh seed data on 127.0.0.1:port and returns it running. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.mServer.start();
        return server;
    }

    /** Stops listening and ends the worker threads. */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public int getPort() {
        return mPort;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : settingsPort();
        start(port);
        System.out.println("StandInServer listening on http://127.0.0.1:" + port + " (Ctrl-C stops it)");
    }

    private static int settingsPort() throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(findFile(SETTINGS)), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return URI.create(p.getProperty("server-url")).getPort();
    }

    /** The repository-relative file, looked up from the working directory and its parents. */
    private static File findFile(String relative) throws IOException {
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, relative);
            if (f.isFile())
                return f;
            f = new File(new File(dir, "main"), relative);
            if (f.isFile())
                return f;
            dir = dir.getParentFile();
        }
        throw new IOException(relative + " not found from " + new File("").getAbsolutePath());
    }

    // ---------------------------------------------------------------- methods for tests

    /** The texts posted to Sina statuses/update.json (and upload.json), oldest first. */
    public synchronized List<String> getSinaStatuses() {
        List<String> texts = new ArrayList<>();
        for (String[] s : mSinaStatuses)
            texts.add(s[1]);
        return texts;
    }

    /** Revokes every Sina access token issued so far; later Sina calls with them get error 40072. */
    public synchronized void revokeSinaTokens() {
        mSinaRevoked.addAll(mSinaAccess.keySet());
    }

    /** The player a game-center access token belongs to, or null. */
    public synchronized String getPlayerIdOfToken(String accessToken) {
        return mAccessTokens.get(accessToken);
    }

    /** The player's best score on a leaderboard (id), or null when he has none. */
    public synchronized Integer getBestScore(String playerId, String leaderboardId) {
        Score best = best(playerId, leaderboardId, 0);
        return best == null ? null : best.score;
    }

    /** Whether player follower follows player followed. */
    public synchronized boolean isFollowing(String follower, String followed) {
        Player p = mPlayers.get(follower);
        return p != null && p.following.contains(followed);
    }

    /** The events the player posted, as "name=value", oldest first. */
    public synchronized List<String> getEvents(String playerId) {
        Player p = mPlayers.get(playerId);
        return p == null ? Collections.<String>emptyList() : new ArrayList<>(p.events);
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        Properties p = new Properties();
        String path = System.getProperty("standin.seed");
        for (File file : path != null ? new File[]{findFile(SEED), new File(path)} : new File[]{findFile(SEED)}) {
            try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        long now = now();
        String[] g = fields(p.getProperty("game"));
        mGame = map("id", g[0], "bundle_id", g[1], "name", g[2], "abbreviated_name", g[3], "brand", g[4],
                "release_date", g[5], "description", g[6]);
        for (String[] f : records(p, "leaderboard"))
            mLeaderboards.put(f[0], map("id", f[0], "identifier", f[1], "title", f[2], "formatter", f[3]));
        for (String[] f : records(p, "achievement"))
            mAchievements.put(f[0], map("id", f[0], "identifier", f[1], "title", f[2], "points", f[3], "is_hidden", f[4],
                    "pre_earned_desc", f[5], "earned_desc", f[6]));
        for (String[] f : records(p, "challengemode"))
            mModes.put(f[0], map("id", f[0], "identifier", f[1], "title", f[2], "description", f[3]));
        mFactors = fields(p.getProperty("factors"));
        mUpdate = fields(p.getProperty("update"));
        for (String[] f : records(p, "product"))
            mProducts.put(f[0], map("id", f[0], "identifier", f[1], "type", f[2], "price", f[3], "maxperplayer", f[4],
                    "duration", f[5], "name", f[6], "description", f[7]));
        for (String[] f : records(p, "paymethod"))
            mPayMethods.add(map("identifier", f[0], "name", f[1], "list_values", f[2], "actual_values", f[3]));
        for (String[] f : records(p, "player")) {
            Player pl = new Player();
            pl.id = f[0];
            pl.nickname = f[1];
            pl.gender = Integer.parseInt(f[2]);
            pl.sinaId = f[3].isEmpty() ? null : f[3];
            if (pl.sinaId != null)
                pl.connections.put("sina", pl.sinaId);
            pl.beans = Float.parseFloat(f[4]);
            pl.message = f[5];
            pl.created = now - 90 * DAY;
            pl.firstPlayed = pl.created;
            pl.lastPlayed = now - DAY;
            pl.playTimes = 5;
            mPlayers.put(pl.id, pl);
        }
        for (String[] f : records(p, "score"))
            addScore(f[0], f[1], Integer.parseInt(f[2]), null, now - Long.parseLong(f[3]) * 3600);
        for (String[] f : records(p, "follow"))
            mPlayers.get(f[0]).following.add(f[1]);
        for (String[] f : records(p, "item"))
            mPlayers.get(f[0]).items.put(f[1], new long[]{Long.parseLong(f[2]), 0, now, now});
        for (String[] f : records(p, "device"))
            mDevices.put(f[0], f[1]);
        for (String[] f : records(p, "playerachievement"))
            setAchievement(mPlayers.get(f[0]), f[1], Float.parseFloat(f[2]), now - 10 * DAY);
        mNewPlayerBeans = Integer.parseInt(p.getProperty("newplayer.beans", "0"));
        mNewPlayerChallenges.addAll(records(p, "newplayer.challenge"));
        for (String[] f : records(p, "sina.user")) {
            SinaUser u = new SinaUser();
            u.uid = f[0];
            u.screenName = f[1];
            u.gender = f[2];
            u.login = f[3].isEmpty() ? null : f[3];
            u.password = f[4];
            u.created = now - 300 * DAY;
            mSinaUsers.put(u.uid, u);
        }
        for (String[] f : records(p, "sina.follow"))
            mSinaUsers.get(f[0]).following.add(f[1]);
    }

    private static String[] fields(String line) {
        return line.split("\\|", -1);
    }

    /** The records kind.1, kind.2, ... in number order. */
    private static List<String[]> records(Properties p, String kind) {
        TreeMap<Integer, String[]> sorted = new TreeMap<>();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith(kind + ".") && key.substring(kind.length() + 1).matches("\\d+"))
                sorted.put(Integer.parseInt(key.substring(kind.length() + 1)), fields(p.getProperty(key)));
        }
        return new ArrayList<>(sorted.values());
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put(kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = read(ex);
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (path.startsWith("/sina/")) {
                    req.path = path.substring("/sina/".length());
                    sina(ex, req);
                } else if (path.equals("/yeepay/command")) {
                    yeepay(ex, req);
                } else if (path.equals("/license")) {
                    send(ex, 403, "application/json; charset=utf-8", toJson(obj("err_detail", "not licensed")));
                } else if (path.startsWith("/images/")) {
                    image(ex, path);
                } else if (path.startsWith("/api/") || path.startsWith("/events/") || path.startsWith("/auth/")) {
                    req.path = path.substring(path.indexOf('/', 1) + 1);
                    gameCenter(ex, req);
                } else {
                    send(ex, 404, "application/json; charset=utf-8", toJson(obj("err_detail", "no such path " + path)));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "stand-in error: " + t);
        } finally {
            ex.close();
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null)
            parseForm(query, StandardCharsets.UTF_8, req.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, type, req);
            } else {
                Charset cs = StandardCharsets.UTF_8;
                Matcher m = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(type == null ? "" : type);
                if (m.find())
                    cs = Charset.forName(m.group(1));
                else if (ex.getRequestURI().getPath().startsWith("/yeepay/"))
                    cs = Charset.forName("GBK");
                parseForm(new String(body, StandardCharsets.ISO_8859_1), cs, req.params);
            }
        }
        // This stub only parses the Authorization fields: nothing in it checks oauth_signature,
        // the consumer key, the timestamp or the nonce, and the token secrets it hands out are
        // never kept, so a wrongly signed request is served, unlike an OAuth 1.0 provider, which
        // verifies the signature and refuses a bad one.
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth")) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
            while (m.find())
                req.oauth.put(m.group(1), percentDecode(m.group(2), StandardCharsets.UTF_8));
        }
        return req;
    }

    private static void parseForm(String text, Charset cs, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(percentDecode(k.replace('+', ' '), cs), percentDecode(v.replace('+', ' '), cs));
        }
    }

    /** %XX decoding only (a '+' stays), so unencoded header values such as e-mail addresses survive. */
    private static String percentDecode(String s, Charset cs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] raw = s.getBytes(cs);
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length) {
                try {
                    out.write(Integer.parseInt(new String(raw, i + 1, 2, StandardCharsets.US_ASCII), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: kept as it is
                }
            }
            out.write(raw[i]);
        }
        return new String(out.toByteArray(), cs);
    }

    /** Text fields go to params, every part (file parts too) to parts. */
    private static void parseMultipart(byte[] body, String type, Req req) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find())
            return;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + bm.group(1);
        int pos = text.indexOf(sep);
        while (pos >= 0) {
            int start = pos + sep.length();
            if (text.startsWith("--", start))
                break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + sep, headEnd);
            if (headEnd < 0 || next < 0)
                break;
            String head = text.substring(start, headEnd);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (nm.find()) {
                byte[] content = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                req.parts.put(nm.group(1), content);
                if (!head.contains("filename="))
                    req.params.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void json(HttpExchange ex, Object result) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", toJson(obj("result", result)));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String newId() {
        return String.valueOf(mNextId++);
    }

    private String newToken() {
        return Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE) + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
    }

    private String base() {
        return "http://127.0.0.1:" + mPort;
    }

    // ---------------------------------------------------------------- game center

    private void gameCenter(HttpExchange ex, Req r) throws IOException {
        try {
            if (r.path.startsWith("oauth/")) {
                send(ex, 200, "text/plain; charset=utf-8", oauth(r));
                return;
            }
            Player me = mPlayers.get(mAccessTokens.get(r.oauth.get("oauth_token")));
            Object result = api(r, me);
            if (result == NO_BODY)
                send(ex, 200, "application/json; charset=utf-8", "{}");
            else if (result instanceof Raw)
                send(ex, 200, "application/json; charset=utf-8", toJson(((Raw) result).value));
            else
                json(ex, result);
        } catch (Refusal refusal) {
            send(ex, refusal.status, "application/json; charset=utf-8", toJson(obj("err_detail", refusal.getMessage())));
        }
    }

    private static final Object NO_BODY = new Object();

    /** A whole answer that is not wrapped in "result". */
    private static final class Raw {
        final Object value;

        Raw(Object value) {
            this.value = value;
        }
    }

    private String oauth(Req r) {
        switch (r.path) {
            case "oauth/request_token": {
                String token = newToken(), secret = newToken();
                mRequestTokens.put(token, secret);
                return "oauth_token=" + token + "&oauth_token_secret=" + secret;
            }
            case "oauth/authenticate": {
                String token = r.get("oauth_token");
                if (token == null || !mRequestTokens.containsKey(token))
                    throw new Refusal(401, "unknown request token");
                Player p = login(r);
                String verifier = newToken();
                mAuthorized.put(token, p.id + " " + verifier);
                return "oauth_token=" + token + "&oauth_verifier=" + verifier;
            }
            case "oauth/access_token": {
                String token = r.oauth.get("oauth_token");
                String authorized = mAuthorized.get(token);
                if (authorized == null || !authorized.split(" ")[1].equals(r.oauth.get("oauth_verifier")))
                    throw new Refusal(401, "request token not authorized or wrong verifier");
                mAuthorized.remove(token);
                mRequestTokens.remove(token);
                String access = newToken(), secret = newToken();
                mAccessTokens.put(access, authorized.split(" ")[0]);
                return "oauth_token=" + access + "&oauth_token_secret=" + secret;
            }
            case "oauth/unauthenticate": {
                String verifier = r.get("login_verifier");
                if (verifier != null)
                    mAccessTokens.remove(verifier);
                if (r.oauth.get("oauth_token") != null)
                    mAccessTokens.remove(r.oauth.get("oauth_token"));
                return "";
            }
            default:
                throw new Refusal(404, "no such path " + r.path);
        }
    }

    /** The player of an oauth/authenticate: by login name and password, by Sina account or by device. */
    private Player login(Req r) {
        String loginName = r.get("login_name");
        if (loginName != null && !loginName.isEmpty()) {
            for (Player p : mPlayers.values()) {
                if (loginName.equals(p.loginName) && p.password != null && p.password.equals(r.get("login_password")))
                    return p;
            }
            throw new Refusal(403, "用户名或密码错误");
        }
        String sinaId = r.get("sina_id");
        if (sinaId != null && !sinaId.isEmpty()) {
            Player found = null;
            for (Player p : mPlayers.values()) {
                if (sinaId.equals(p.sinaId))
                    found = p;
            }
            if (found == null) {
                found = newPlayer(r.get("sina_screen_name"));
            }
            bindSina(found, sinaId, r.get("sina_avatar_url"), r.get("sina_screen_name"), r.get("sina_gender"),
                    r.get("sina_token"), r.get("sina_secret"));
            return found;
        }
        String device = r.need("device_identifier");
        Player p = mPlayers.get(mDevices.get(device));
        if (p == null) {
            p = newPlayer(null);
            mDevices.put(device, p.id);
        }
        return p;
    }

    private Player newPlayer(String nickname) {
        long now = now();
        Player p = new Player();
        p.id = newId();
        p.nickname = nickname == null || nickname.isEmpty() ? "玩家" + p.id : nickname;
        p.created = now;
        p.beans = mNewPlayerBeans;
        mPlayers.put(p.id, p);
        for (String[] f : mNewPlayerChallenges) {
            Challenge c = newChallenge(f[0], p.id, f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                    Base64.getEncoder().encodeToString(f[4].getBytes(StandardCharsets.UTF_8)), f[5]);
            c.created = now - 3600;
        }
        return p;
    }

    private void bindSina(Player p, String sinaId, String avatar, String screenName, String gender, String token, String secret) {
        p.sinaId = sinaId;
        p.sinaAvatar = avatar;
        p.sinaScreenName = screenName;
        p.sinaGender = gender;
        p.sinaToken = token;
        p.sinaSecret = secret;
        p.connections.put("sina", sinaId);
    }

    private Player me(Player me) {
        if (me == null)
            throw new Refusal(401, "invalid oauth token");
        return me;
    }

    private Player player(String id) {
        Player p = mPlayers.get(id);
        if (p == null)
            throw new Refusal(404, "没有找到该玩家");
        return p;
    }

    private Object api(Req r, Player me) {
        switch (r.path) {
            // --- account
            case "account/verify_credentials": {
                Player p = me(me);
                long now = now();
                if (p.firstPlayed == 0)
                    p.firstPlayed = now;
                p.lastPlayed = now;
                p.playTimes++;
                Map<String, Object> account = obj("game", game(p), "player", player(p, p), "options", options(p),
                        "security", security(p), "channel", obj("show_login", false));
                if (p.sinaId != null && p.sinaToken != null)
                    account.put("sina", obj("token", p.sinaToken, "secret", p.sinaSecret, "id", p.sinaId));
                return account;
            }
            case "account/update_profile": {
                Player p = me(me);
                if (r.get("nickname") != null && !r.get("nickname").isEmpty())
                    p.nickname = r.get("nickname");
                p.gender = r.getInt("gender", p.gender);
                p.status = r.getInt("status", p.status);
                if (r.get("message") != null)
                    p.message = r.get("message");
                if (r.get("birthday") != null)
                    p.birthday = r.getInt("birthday", 0);
                if (r.get("allow_push_messages") != null)
                    p.allowPush = truth(r.get("allow_push_messages"));
                if (r.get("allow_receive_mail") != null)
                    p.allowMail = truth(r.get("allow_receive_mail"));
                p.statusVisible = r.getInt("status_visible", p.statusVisible);
                return playerOptions(p);
            }
            case "account/quickcreate": {
                Player p = me(me);
                if (r.get("nickname") != null && !r.get("nickname").isEmpty())
                    p.nickname = r.get("nickname");
                if (r.get("login_name") != null)
                    p.loginName = r.get("login_name");
                String pw = r.get("password") != null ? r.get("password") : r.get("login_password");
                if (pw != null)
                    p.password = pw;
                return playerOptions(p);
            }
            case "account/update_security": {
                Player p = me(me);
                String newPw = r.get("new_password");
                if (newPw != null) {
                    if (p.password != null && !p.password.equals(r.get("old_password")))
                        throw new Refusal(400, "原密码错误");
                    p.password = newPw;
                }
                if (r.get("phone") != null)
                    p.phone = r.get("phone");
                if (r.get("is_pay_security") != null) {
                    if (truth(r.get("is_pay_security")) && p.password == null)
                        throw new Refusal(400, "请先设置密码");
                    p.paySecurity = truth(r.get("is_pay_security"));
                }
                return playerOptions(p);
            }
            case "account/update_avatar": {
                Player p = me(me);
                if (r.parts.isEmpty())
                    throw new Refusal(400, "no avatar");
                p.avatar = r.parts.values().iterator().next();
                p.avatarUrl = base() + "/images/avatars/medium/" + p.id + "-" + mNextId++ + ".png";
                return playerOptions(p);
            }
            case "account/start_session":
                me(me);
                return obj("session_id", newToken());
            case "account/do_security":
                me(me).contact.putAll(r.params);
                return NO_BODY;
            case "account/erase": {
                Player p = me(me);
                mPlayers.remove(p.id);
                mAccessTokens.values().removeIf(p.id::equals);
                mDevices.values().removeIf(p.id::equals);
                mScores.removeIf(s -> s.playerId.equals(p.id));
                for (Player other : mPlayers.values())
                    other.following.remove(p.id);
                mChallenges.values().removeIf(c -> c.contender.equals(p.id) || c.contestant.equals(p.id));
                return NO_BODY;
            }
            case "events/create": {
                Player p = me(me);
                p.events.add(r.get("name") + "=" + r.get("value"));
                return NO_BODY;
            }
            // --- players and friendships
            case "players/show":
                return player(player(r.need("player_id")), me);
            case "players/friends":
            case "players/followers": {
                Player p = player(r.need("player_id"));
                List<Object> list = new ArrayList<>();
                if (r.path.equals("players/friends")) {
                    for (String id : p.following)
                        if (mPlayers.containsKey(id))
                            list.add(player(mPlayers.get(id), me));
                } else {
                    for (Player other : mPlayers.values())
                        if (other.following.contains(p.id))
                            list.add(player(other, me));
                }
                return page(list, r, "result");
            }
            case "players/recommend":
                return recommend(me(me));
            case "players/gurus": {
                List<Player> players = new ArrayList<>(mPlayers.values());
                players.sort(Comparator.comparingInt((Player p) -> -points(p)).thenComparingInt(p -> -bestTotal(p)));
                List<Object> list = new ArrayList<>();
                for (Player p : players)
                    if (list.size() < 10 && (points(p) > 0 || bestTotal(p) > 0))
                        list.add(player(p, me));
                return list;
            }
            case "players/search": {
                String q = r.get("q"), gender = r.get("gender");
                for (Player p : mPlayers.values()) {
                    if (p == me)
                        continue;
                    if (q != null && !p.nickname.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)))
                        continue;
                    if (gender != null && !gender.isEmpty() && Integer.parseInt(gender) != p.gender)
                        continue;
                    return player(p, me);
                }
                throw new Refusal(404, "没有找到该玩家");
            }
            case "players/random": {
                List<Player> others = new ArrayList<>();
                for (Player p : mPlayers.values())
                    if (p != me)
                        others.add(p);
                if (others.isEmpty())
                    throw new Refusal(404, "没有找到该玩家");
                return player(others.get(mRandom.nextInt(others.size())), me);
            }
            case "friendships/create": {
                Player p = me(me);
                Player target = player(r.need("player_id"));
                if (target == p)
                    throw new Refusal(400, "不能关注自己");
                if (p.following.add(target.id)) {
                    popup(target.id, p.id, 1, p.nickname + " 关注了你", "players/" + p.id + "/home");
                    activity(p.id, p.nickname + " 关注了 " + target.nickname, false);
                }
                return player(target, p);
            }
            case "friendships/destroy":
                me(me).following.remove(r.need("player_id"));
                return NO_BODY;
            case "friendships/show": {
                Player s = player(r.need("source_id")), t = player(r.need("target_id"));
                boolean st = s.following.contains(t.id), ts = t.following.contains(s.id);
                return obj("source", obj("following", st, "followed_by", ts), "target", obj("following", ts, "followed_by", st));
            }
            // --- game, play records, status
            case "games/show":
                checkGame(r.need("game_id"));
                return game(me);
            case "games/update_info":
                return obj("version", mUpdate[0], "url", base() + mUpdate[1],
                        "is_latest", atLeast(r.get("game_version"), mUpdate[0]), "is_force", truth(mUpdate[2]));
            case "games/more":
                return page(list(game(me)), r, "result");
            case "games/recommend": {
                List<Object> list = new ArrayList<>();
                if (me == null || me.playTimes == 0)
                    list.add(game(me));
                return new Raw(obj("result", list, "next_cursor", -1, "prev_cursor", -1));
            }
            case "playrecords/show": {
                Player p = player(r.need("player_id"));
                checkGame(r.need("game_id"));
                if (p.playTimes == 0)
                    throw new Refusal(404, "没有游戏记录");
                return playRecord(p, me);
            }
            case "playrecords/player_played": {
                Player p = player(r.need("player_id"));
                List<Object> list = new ArrayList<>();
                if (p.playTimes > 0)
                    list.add(playRecord(p, me));
                return page(list, r, "result");
            }
            case "gamestatus": {
                Player p = player(r.need("player_id"));
                checkGame(r.need("game_id"));
                int done = 0, won = 0, lost = 0;
                for (float[] a : p.achievements.values())
                    if (a[0] >= 1f)
                        done++;
                for (Challenge c : mChallenges.values()) {
                    if (!c.closed || c.rejected || !(c.contender.equals(p.id) || c.contestant.equals(p.id)))
                        continue;
                    if (c.contenderWon == 2)
                        continue;
                    if ((c.contenderWon == 1) == c.contender.equals(p.id))
                        won++;
                    else
                        lost++;
                }
                List<Player> all = new ArrayList<>(mPlayers.values());
                int rank = 1;
                for (Player o : all)
                    if (points(o) > points(p))
                        rank++;
                return obj("game", game(me), "player", player(p, me), "rank", rank, "achievements", done,
                        "totalachievements", mAchievements.size(), "win_challenges", won, "lose_challenges", lost);
            }
            // --- leaderboards and scores
            case "leaderboards": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> lb : mLeaderboards.values())
                    list.add(leaderboard(lb, me));
                return list;
            }
            case "leaderboards/show":
                return leaderboard(leaderboardOf(r.need("leaderboard_id")), me);
            case "highscores/create": {
                Player p = me(me);
                Map<String, String> lb = leaderboardOf(r.need("leaderboard_id"));
                int value = r.getInt("score", Integer.MIN_VALUE);
                if (value == Integer.MIN_VALUE)
                    throw new Refusal(400, "missing parameter score");
                Score s = addScore(p.id, lb.get("id"), value, r.get("ps"), now());
                activity(p.id, p.nickname + " 在 " + lb.get("title") + " 中得到 " + value + " 分", false);
                return highScore(s, rankOf(s, 0, null), me);
            }
            case "highscores/show": {
                String id = r.need("highscore_id");
                for (Score s : mScores)
                    if (s.id.equals(id))
                        return highScore(s, rankOf(s, 0, null), me);
                throw new Refusal(404, "没有该分数");
            }
            case "highscores/all_ranklist":
            case "highscores/day_ranklist":
            case "highscores/week_ranklist":
            case "highscores/friends_all_ranklist":
            case "highscores/friends_day_ranklist":
            case "highscores/friends_week_ranklist": {
                String lbId = leaderboardOf(r.need("leaderboard_id")).get("id");
                int period = r.path.contains("day_") ? 1 : r.path.contains("week_") ? 2 : 0;
                Set<String> only = null;
                if (r.path.contains("friends_")) {
                    only = new HashSet<>(me(me).following);
                    only.add(me.id);
                }
                List<Object> list = new ArrayList<>();
                List<Score> ranked = ranking(lbId, period, only);
                for (int i = 0; i < ranked.size(); i++)
                    list.add(highScore(ranked.get(i), i + 1, me));
                return list;
            }
            case "gamerank/search": {
                Player p = player(r.need("player_id"));
                String lbId = leaderboardOf(r.need("leaderboard_id")).get("id");
                int period = r.getInt("period", 0);
                Score best = best(p.id, lbId, period);
                Map<String, Object> rank = obj("rank", 0, "period", period);
                if (best != null) {
                    int n = rankOf(best, period, null);
                    rank.put("highscore", highScore(best, n, me));
                    rank.put("rank", n);
                }
                return rank;
            }
            // --- achievements
            case "achievements": {
                checkGame(r.get("game_id"));
                List<Object> list = new ArrayList<>();
                for (Map<String, String> a : mAchievements.values())
                    list.add(achievement(a));
                return list;
            }
            case "achievements/show":
                return achievement(achievementOf(r.need("achievement_id")));
            case "playerachievements/show": {
                Player p = player(r.need("player_id"));
                String id = r.need("achievement_id");
                return playerAchievement(p, achievementOf(id), me);
            }
            case "playerachievements": {
                Player p = player(r.need("player_id"));
                checkGame(r.need("game_id"));
                List<Object> list = new ArrayList<>();
                for (String id : p.achievements.keySet())
                    list.add(playerAchievement(p, mAchievements.get(id), me));
                return list;
            }
            case "playerachievements/update": {
                Player p = me(me);
                Map<String, String> a = achievementOf(r.need("achievement_id"));
                float pct;
                try {
                    pct = Float.parseFloat(r.need("percentage"));
                } catch (NumberFormatException e) {
                    throw new Refusal(400, "bad parameter percentage");
                }
                if (pct < 0f || pct > 1f)
                    throw new Refusal(400, "percentage out of range");
                float before = p.achievements.containsKey(a.get("id")) ? p.achievements.get(a.get("id"))[0] : 0f;
                setAchievement(p, a.get("id"), pct, now());
                if (before < 1f && pct >= 1f)
                    activity(p.id, p.nickname + " 获得了成就 " + a.get("title"), false);
                return playerAchievement(p, a, p);
            }
            case "playerachievements/allgames": {
                Player p = player(r.need("player_id"));
                List<Object> inner = new ArrayList<>();
                for (String id : p.achievements.keySet())
                    inner.add(playerAchievement(p, mAchievements.get(id), me));
                List<Object> outer = new ArrayList<>();
                if (!inner.isEmpty())
                    outer.add(inner);
                return new Raw(obj("result", outer, "page", Math.max(r.getInt("page", 1), 1), "total_pages", 1));
            }
            // --- challenges
            case "challengemodes": {
                checkGame(r.need("game_id"));
                List<Object> list = new ArrayList<>();
                for (Map<String, String> m : mModes.values())
                    list.add(mode(m, me));
                return list;
            }
            case "challengemodes/show":
                return mode(modeOf(r.need("challengemode_id")), me);
            case "challengefactors/available":
                return new Raw(obj("result", obj("stake_factors", mFactors[0], "stake_base", Integer.parseInt(mFactors[1]),
                        "min_factor", Integer.parseInt(mFactors[2]), "max_factor", Integer.parseInt(mFactors[3]),
                        "zone_name", mFactors[4], "zone_levels", mFactors[5])));
            case "challenges/game_pendings": {
                Player p = me(me);
                checkGame(r.need("game_id"));
                List<Object> list = new ArrayList<>();
                for (Challenge c : mChallenges.values())
                    if (c.contestant.equals(p.id) && !c.closed && !(c.accepted && c.chance == 0))
                        list.add(challenge(c, p));
                Collections.reverse(list);
                return page(list, r, "result");
            }
            case "challenges/show":
                return challenge(challengeOf(r.need("challenge_id")), me);
            case "challenges/create":
                return createChallenge(r, me(me));
            case "challenges/accept":
            case "challenges/reject":
            case "challenges/begin":
            case "challenges/escape":
            case "challenges/update":
                return changeChallenge(r, me(me));
            // --- messages, timelines
            case "popupmessages/sync": {
                Player p = me(me);
                int num = r.getInt("num", 5);
                List<Popup> mine = new ArrayList<>();
                for (Popup m : mPopups)
                    if (m.to.equals(p.id) && m.active)
                        mine.add(m);
                mine.sort(Comparator.comparingInt((Popup m) -> -m.priority).thenComparingLong(m -> -m.created));
                List<Object> list = new ArrayList<>();
                for (Popup m : mine.subList(0, Math.min(num, mine.size()))) {
                    list.add(popup(m, p));
                    m.active = false;
                }
                return list;
            }
            case "statuses/public_timeline":
            case "statuses/game_timeline":
            case "statuses/player_timeline":
            case "statuses/friends_timeline":
            case "statuses/challenge_timeline":
                return timeline(r, me);
            // --- coins, products, items, payments
            case "playercoins/show": {
                Player p = me(me);
                return obj("coins", p.coins, "beans", p.beans, "gift_beans", p.giftBeans);
            }
            case "products": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> pr : mProducts.values())
                    list.add(product(pr));
                return list;
            }
            case "products/show":
                return product(productOf(r.need("product_id")));
            case "items": {
                Player p = me(me);
                List<Object> list = new ArrayList<>();
                for (Map<String, String> pr : mProducts.values())
                    list.add(item(p, pr));
                return list;
            }
            case "items/show":
                return item(me(me), productOf(r.need("product_id")));
            case "items/consume": {
                Player p = me(me);
                Map<String, String> pr = productOf(r.need("product_id"));
                int count = r.getInt("count", 1);
                if (!"1".equals(pr.get("type")))
                    throw new Refusal(400, "7");
                long[] it = p.items.get(pr.get("id"));
                if (count <= 0)
                    throw new Refusal(400, "8");
                if (it == null || it[0] < count)
                    throw new Refusal(400, "12");
                it[0] -= count;
                it[3] = now();
                return item(p, pr);
            }
            case "items/reset":
                me(me).items.clear();
                return NO_BODY;
            case "payments/create":
                return createPayment(r, me(me));
            case "payments/show": {
                Player p = me(me);
                Map<String, Object> pay = mPayments.get(r.need("payment_id"));
                if (pay == null || !p.id.equals(pay.get("_player")))
                    throw new Refusal(404, "没有该订单");
                return payment(pay);
            }
            case "paymentprofile": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> m : mPayMethods)
                    list.add(obj("name", m.get("name"), "identifier", m.get("identifier"),
                            "icon", base() + "/images/paymethods/" + m.get("identifier") + ".png",
                            "list_values", ints(m.get("list_values")), "actual_values", ints(m.get("actual_values"))));
                return list;
            }
            // --- social connections
            case "socialconnections": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> c : me(me).connections.entrySet())
                    list.add(obj("source", c.getKey(), "identifier", c.getValue()));
                return list;
            }
            case "socialconnections/bind": {
                Player p = me(me);
                String source = r.need("source"), identifier = r.need("identifier");
                p.connections.put(source, identifier);
                return obj("source", source, "identifier", identifier);
            }
            case "socialconnections/unbind":
                me(me).connections.remove(r.need("source"));
                return NO_BODY;
            case "socialconnections/bind_sina": {
                Player p = me(me);
                String avatar = r.get("sina_avatar_url");
                String sinaId = r.need("sina_id");
                for (Player other : mPlayers.values())
                    if (other != p && sinaId.equals(other.sinaId))
                        throw new Refusal(400, "该微博帐号已绑定其他玩家");
                bindSina(p, sinaId, avatar, r.get("sina_screen_name"), r.get("sina_gender"), r.get("sina_token"), r.get("sina_secret"));
                return NO_BODY;
            }
            case "socialconnections/unbind_sina": {
                Player p = me(me);
                String sinaId = r.need("sina_id");
                if (!sinaId.equals(p.sinaId))
                    throw new Refusal(400, "没有绑定该微博帐号");
                p.sinaId = p.sinaToken = p.sinaSecret = p.sinaScreenName = p.sinaAvatar = p.sinaGender = null;
                p.connections.remove("sina");
                return NO_BODY;
            }
            case "socialconnections/import_friends": {
                Player p = me(me);
                String source = r.need("source");
                List<String> ids = p.imported.computeIfAbsent(source, k -> new ArrayList<>());
                for (Map.Entry<String, String> e : r.params.entrySet())
                    if (e.getKey().startsWith("friends[") && !ids.contains(e.getValue()))
                        ids.add(e.getValue());
                return NO_BODY;
            }
            case "socialconnections/import_sina_friends": {
                Player p = me(me);
                Object parsed = new JsonParser(r.need("friends")).value();
                if (!(parsed instanceof List))
                    throw new Refusal(400, "bad parameter friends");
                List<String> ids = p.imported.computeIfAbsent("sina", k -> new ArrayList<>());
                for (Object f : (List<?>) parsed) {
                    if (f instanceof List && !((List<?>) f).isEmpty()) {
                        String id = String.valueOf(((List<?>) f).get(0));
                        if (!ids.contains(id))
                            ids.add(id);
                    }
                }
                return NO_BODY;
            }
            default:
                throw new Refusal(404, "no such path " + r.path);
        }
    }

    /** Whether dotted version a is at least version b, number by number (a missing number is 0). */
    private static boolean atLeast(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionNumber(x, i), versionNumber(y, i));
            if (d != 0)
                return d > 0;
        }
        return true;
    }

    private static int versionNumber(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static boolean truth(String v) {
        v = v.trim();
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes");
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, items);
        return l;
    }

    private static List<Object> ints(String underscored) {
        List<Object> l = new ArrayList<>();
        for (String s : underscored.split("_"))
            l.add(Integer.parseInt(s));
        return l;
    }

    /** One page of a cursor list: next_cursor / prev_cursor are offsets, -1 when there is no such page. */
    private static Raw page(List<Object> all, Req r, String key) {
        int from = r.getInt("next_cursor", r.getInt("prev_cursor", 0));
        from = Math.max(0, Math.min(from, all.size()));
        int to = Math.min(all.size(), from + PAGE);
        return new Raw(obj(key, new ArrayList<>(all.subList(from, to)), "next_cursor", to < all.size() ? to : -1,
                "prev_cursor", from > 0 ? Math.max(0, from - PAGE) : -1));
    }

    private void checkGame(String gameId) {
        if (gameId != null && !gameId.equals(mGame.get("id")))
            throw new Refusal(404, "没有该游戏");
    }

    private Map<String, String> leaderboardOf(String id) {
        Map<String, String> lb = byIdOrIdentifier(mLeaderboards, id);
        if (lb == null)
            throw new Refusal(404, "没有该排行榜");
        return lb;
    }

    private Map<String, String> achievementOf(String id) {
        Map<String, String> a = byIdOrIdentifier(mAchievements, id);
        if (a == null)
            throw new Refusal(404, "没有该成就");
        return a;
    }

    /** The game passes its own identifiers when no id is mapped for them, so both are looked up. */
    private static Map<String, String> byIdOrIdentifier(Map<String, Map<String, String>> all, String key) {
        if (all.containsKey(key))
            return all.get(key);
        for (Map<String, String> m : all.values())
            if (m.get("identifier").equals(key))
                return m;
        return null;
    }

    private Map<String, String> modeOf(String id) {
        Map<String, String> m = mModes.get(id);
        if (m == null)
            throw new Refusal(404, "没有该挑战模式");
        return m;
    }

    private Map<String, String> productOf(String id) {
        Map<String, String> p = mProducts.get(id);
        if (p == null)
            throw new Refusal(400, "10");
        return p;
    }

    private Challenge challengeOf(String id) {
        Challenge c = mChallenges.get(id);
        if (c == null)
            throw new Refusal(404, "没有该挑战");
        return c;
    }

    // --- scores

    private Score addScore(String playerId, String leaderboardId, int value, String ps, long created) {
        Score s = new Score();
        s.id = newId();
        s.playerId = playerId;
        s.leaderboardId = leaderboardId;
        s.score = value;
        s.ps = ps;
        s.created = created;
        mScores.add(s);
        return s;
    }

    /** Start of the window of a period: 0 all, 1 today (since local midnight), 2 the last seven days. */
    private static long since(int period) {
        if (period == 1) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis() / 1000;
        }
        return period == 2 ? now() - 7 * DAY : Long.MIN_VALUE;
    }

    private Score best(String playerId, String leaderboardId, int period) {
        long since = since(period);
        Score best = null;
        for (Score s : mScores) {
            if (s.playerId.equals(playerId) && s.leaderboardId.equals(leaderboardId) && s.created >= since
                    && (best == null || s.score > best.score))
                best = s;
        }
        return best;
    }

    /** Each player's best score in the window, best first (earlier wins a tie). */
    private List<Score> ranking(String leaderboardId, int period, Set<String> only) {
        Map<String, Score> bests = new LinkedHashMap<>();
        for (Score s : mScores) {
            if (!s.leaderboardId.equals(leaderboardId) || s.created < since(period) || !mPlayers.containsKey(s.playerId))
                continue;
            if (only != null && !only.contains(s.playerId))
                continue;
            Score b = bests.get(s.playerId);
            if (b == null || s.score > b.score)
                bests.put(s.playerId, s);
        }
        List<Score> ranked = new ArrayList<>(bests.values());
        ranked.sort(Comparator.comparingInt((Score s) -> -s.score).thenComparingLong(s -> s.created));
        return ranked;
    }

    /** The place a score takes among the other players' bests of the window. */
    private int rankOf(Score score, int period, Set<String> only) {
        int rank = 1;
        for (Score s : ranking(score.leaderboardId, period, only))
            if (!s.playerId.equals(score.playerId) && (s.score > score.score || (s.score == score.score && s.created < score.created)))
                rank++;
        return rank;
    }

    private int bestTotal(Player p) {
        int total = 0;
        for (String lb : mLeaderboards.keySet()) {
            Score b = best(p.id, lb, 0);
            if (b != null)
                total += b.score;
        }
        return total;
    }

    private void setAchievement(Player p, String achievementId, float pct, long time) {
        p.achievements.put(achievementId, new float[]{pct});
        long[] t = p.achievementTimes.get(achievementId);
        if (t == null)
            p.achievementTimes.put(achievementId, new long[]{time, time});
        else
            t[1] = time;
    }

    private int points(Player p) {
        int points = 0;
        for (Map.Entry<String, float[]> e : p.achievements.entrySet())
            if (e.getValue()[0] >= 1f && mAchievements.containsKey(e.getKey()))
                points += Integer.parseInt(mAchievements.get(e.getKey()).get("points"));
        return points;
    }

    // --- challenges

    private Challenge newChallenge(String contender, String contestant, String modeId, int factor, int score, String context, String ps) {
        Challenge c = new Challenge();
        c.id = newId();
        c.contender = contender;
        c.contestant = contestant;
        c.modeId = modeId;
        c.stake = factor * Integer.parseInt(mFactors[1]);
        c.contenderScore = score;
        c.context = context;
        c.ps = ps;
        c.created = now();
        mChallenges.put(c.id, c);
        Player from = mPlayers.get(contender);
        popup(contestant, contender, 2, (from == null ? "" : from.nickname) + " 向你发起了挑战",
                "games/" + mGame.get("id") + "/challenges");
        return c;
    }

    private Object createChallenge(Req r, Player p) {
        Map<String, String> mode = modeOf(r.need("challengemode_id"));
        Player target = player(r.need("player_id"));
        if (target == p)
            throw new Refusal(400, "不能挑战自己");
        int factor = r.getInt("stake_factor", 0);
        if (factor < Integer.parseInt(mFactors[2]) || factor > Integer.parseInt(mFactors[3]))
            throw new Refusal(400, "注码不在允许范围内");
        int stake = factor * Integer.parseInt(mFactors[1]);
        if (p.beans < stake)
            throw new Refusal(400, "乐豆不足");
        Challenge c = newChallenge(p.id, target.id, mode.get("id"), factor, r.getInt("contender_score", 0), r.get("context"), r.get("ps"));
        activity(p.id, p.nickname + " 向 " + target.nickname + " 发起了" + mode.get("title"), true);
        return challenge(c, p);
    }

    private Object changeChallenge(Req r, Player p) {
        Challenge c = challengeOf(r.need("challenge_id"));
        if (!c.contestant.equals(p.id))
            throw new Refusal(403, "这不是你的挑战");
        if (c.closed)
            throw new Refusal(400, "挑战已结束");
        Player contender = mPlayers.get(c.contender);
        switch (r.path) {
            case "challenges/accept":
                if (p.beans < c.stake)
                    throw new Refusal(400, "乐豆不足");
                c.accepted = true;
                break;
            case "challenges/reject":
                if (c.accepted)
                    throw new Refusal(400, "挑战已接受");
                c.rejected = true;
                close(c, 1, p.nickname + " 拒绝了 " + name(contender) + " 的挑战");
                break;
            case "challenges/begin":
                if (!c.accepted)
                    throw new Refusal(400, "请先接受挑战");
                if (c.chance <= 0)
                    throw new Refusal(400, "没有挑战机会了");
                c.chance--;
                break;
            case "challenges/escape":
                if (!c.accepted)
                    throw new Refusal(400, "请先接受挑战");
                settle(c, 1);
                close(c, 1, p.nickname + " 从 " + name(contender) + " 的挑战中逃跑了");
                break;
            default: { // challenges/update
                int score = r.getInt("contestant_score", Integer.MIN_VALUE);
                if (score == Integer.MIN_VALUE)
                    throw new Refusal(400, "missing parameter contestant_score");
                if (!c.accepted)
                    throw new Refusal(400, "请先接受挑战");
                c.contestantScore = c.contestantPlayed ? Math.max(c.contestantScore, score) : score;
                c.contestantPlayed = true;
                if (c.contestantScore > c.contenderScore) {
                    settle(c, 0);
                    close(c, 0, p.nickname + " 赢得了 " + name(contender) + " 的挑战");
                } else if (c.chance == 0) {
                    int result = c.contestantScore == c.contenderScore ? 2 : 1;
                    settle(c, result);
                    close(c, result, name(contender) + (result == 2 ? " 与 " + p.nickname + " 打成平手" : " 赢得了对 " + p.nickname + " 的挑战"));
                }
            }
        }
        return challenge(c, p);
    }

    private static String name(Player p) {
        return p == null ? "" : p.nickname;
    }

    /** The stake moves from the loser to the winner. */
    private void settle(Challenge c, int contenderWon) {
        if (contenderWon == 2)
            return;
        Player winner = mPlayers.get(contenderWon == 1 ? c.contender : c.contestant);
        Player loser = mPlayers.get(contenderWon == 1 ? c.contestant : c.contender);
        if (winner != null)
            winner.beans += c.stake;
        if (loser != null)
            loser.beans -= c.stake;
    }

    private void close(Challenge c, int contenderWon, String text) {
        c.closed = true;
        c.closedAt = now();
        c.contenderWon = contenderWon;
        activity(c.contestant, text, true);
    }

    // --- payments

    private Object createPayment(Req r, Player p) {
        int type = r.getInt("type", -1);
        int quantity = r.getInt("quantity", 1);
        if (quantity <= 0)
            throw new Refusal(400, "8");
        Map<String, String> product = null;
        if (type == 0 || type == 2)
            product = productOf(r.need("product_id"));
        else if (type != 1)
            throw new Refusal(400, "bad parameter type");
        if (type == 0) {
            // billing: after the server's own checks, a purchase of a product is never paid
            if (p.paySecurity && (p.password == null || !p.password.equals(r.get("password"))))
                throw new Refusal(400, "13");
            long[] it = p.items.get(product.get("id"));
            if ("0".equals(product.get("type")) && it != null && it[0] > 0)
                throw new Refusal(400, "2");
            throw new Refusal(400, "11");
        }
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("_player", p.id);
        pay.put("id", newId());
        pay.put("type", type);
        float price = product == null ? 1f : Float.parseFloat(product.get("price"));
        pay.put("price", price);
        pay.put("quantity", quantity);
        pay.put("amount", price * quantity);
        pay.put("orderstate", true);
        pay.put("paymentstate", false);
        pay.put("buycoinstate", false);
        pay.put("decutcoinstate", false);
        pay.put("productstate", false);
        pay.put("created", now());
        pay.put("updated", now());
        if (product != null)
            pay.put("_product", product.get("id"));
        mPayments.put((String) pay.get("id"), pay);
        return payment(pay);
    }

    private void yeepay(HttpExchange ex, Req r) throws IOException {
        String order = r.get("p2_Order") == null ? "" : r.get("p2_Order");
        StringBuilder sb = new StringBuilder("r0_Cmd=ChargeCardDirect\n");
        // the stand-in gateway never charges a card
        sb.append("r1_Code=-1\nr6_Order=").append(order).append("\nrq_ReturnMsg=card not charged\n");
        sb.append("hmac=\n");
        send(ex, 200, "text/plain; charset=utf-8", sb.toString());
    }

    // --- recommend, timelines, popups, activities

    private Object recommend(Player p) {
        Set<String> sinaFriends = new HashSet<>(p.imported.getOrDefault("sina", Collections.<String>emptyList()));
        List<Player> first = new ArrayList<>(), rest = new ArrayList<>();
        for (Player o : mPlayers.values()) {
            if (o == p || p.following.contains(o.id))
                continue;
            boolean known = o.sinaId != null && sinaFriends.contains(o.sinaId);
            for (Map.Entry<String, String> c : o.connections.entrySet())
                known |= p.imported.getOrDefault(c.getKey(), Collections.<String>emptyList()).contains(c.getValue());
            (known ? first : rest).add(o);
        }
        first.addAll(rest);
        List<Object> list = new ArrayList<>();
        for (Player o : first.subList(0, Math.min(10, first.size())))
            list.add(player(o, p));
        return list;
    }

    private Object timeline(Req r, Player me) {
        String playerId = r.get("player_id") != null ? r.get("player_id") : me == null ? null : me.id;
        String kind = r.path.substring("statuses/".length());
        Set<String> who = null;
        if (kind.equals("player_timeline") || kind.equals("challenge_timeline")) {
            if (playerId != null)
                who = Collections.singleton(playerId);
        } else if (kind.equals("friends_timeline")) {
            who = new HashSet<>(player(playerId == null ? "" : playerId).following);
            who.add(playerId);
        } else if (kind.equals("game_timeline")) {
            checkGame(r.get("game_id"));
        }
        int count = r.getInt("count", PAGE);
        List<Object> list = new ArrayList<>();
        for (int i = mActivities.size() - 1; i >= 0 && list.size() < count; i--) {
            Activity a = mActivities.get(i);
            if (who != null && !who.contains(a.playerId))
                continue;
            if (kind.equals("challenge_timeline") && !a.challenge)
                continue;
            Player p = mPlayers.get(a.playerId);
            if (p == null)
                continue;
            list.add(obj("player", player(p, me), "content", a.content,
                    "source_game", obj("id", mGame.get("id"), "name", mGame.get("name")), "created", a.created));
        }
        return list;
    }

    private void popup(String to, String from, int type, String content, String link) {
        Popup m = new Popup();
        m.id = newId();
        m.to = to;
        m.from = from;
        m.type = type;
        m.content = content;
        m.link = link;
        m.priority = type;
        m.created = now();
        mPopups.add(m);
    }

    private void activity(String playerId, String content, boolean challenge) {
        Activity a = new Activity();
        a.playerId = playerId;
        a.content = content;
        a.challenge = challenge;
        a.created = now();
        mActivities.add(a);
    }

    // ---------------------------------------------------------------- game-center JSON shapes

    private Map<String, Object> player(Player p, Player viewer) {
        int points = points(p);
        int level = 1 + points / 100;
        int lower = 0;
        for (Player o : mPlayers.values())
            if (points(o) < points)
                lower++;
        int active = 0;
        for (Challenge c : mChallenges.values())
            if (!c.closed && (c.contender.equals(p.id) || c.contestant.equals(p.id)))
                active++;
        boolean sinaFriend = viewer != null && p.sinaId != null
                && viewer.imported.getOrDefault("sina", Collections.<String>emptyList()).contains(p.sinaId);
        String avatar = p.avatarUrl != null ? p.avatarUrl
                : p.sinaAvatar != null && !p.sinaAvatar.isEmpty() ? p.sinaAvatar
                : base() + "/images/avatars/medium/" + p.id + ".png";
        return obj("id", p.id, "uuid", "u" + p.id, "nickname", p.nickname, "gender", p.gender, "avatar_url", avatar,
                "status", p.status, "message", p.message, "points", points, "level", level,
                "is_friend", viewer != null && viewer.following.contains(p.id), "created", p.created,
                "vip_level", 0, "is_vip", false, "is_sina_binded", p.sinaId != null, "is_sina_friend", sinaFriend,
                "currlevel_points", points - (level - 1) * 100, "nextlevel_points", 100,
                "points_rank", mPlayers.isEmpty() ? 0f : (float) lower / mPlayers.size(),
                "birthday", p.birthday == 0 ? null : p.birthday, "total_friends", p.following.size(),
                "total_games", p.playTimes > 0 ? 1 : 0, "total_active_challenges", active);
    }

    private Map<String, Object> game(Player viewer) {
        int pending = 0;
        if (viewer != null)
            for (Challenge c : mChallenges.values())
                if (!c.closed && c.contestant.equals(viewer.id))
                    pending++;
        String id = mGame.get("id");
        return obj("id", id, "name", mGame.get("name"), "abbreviated_name", mGame.get("abbreviated_name"),
                "description", mGame.get("description"), "icon_url", base() + "/images/games/" + id + ".png",
                "release_date", Long.parseLong(mGame.get("release_date")), "bundle_id", mGame.get("bundle_id"),
                "played", viewer != null && viewer.playTimes > 0, "gained", viewer == null ? 0 : points(viewer),
                "brand", mGame.get("brand"), "picture", base() + "/images/pictures/" + id + ".png",
                "total_active_challenges", pending);
    }

    private Map<String, Object> shortGame() {
        return obj("id", mGame.get("id"), "name", mGame.get("name"), "abbreviated_name", mGame.get("abbreviated_name"),
                "icon_url", base() + "/images/games/" + mGame.get("id") + ".png");
    }

    private Map<String, Object> options(Player p) {
        return obj("allow_push_messages", p.allowPush, "allow_receive_mail", p.allowMail, "status_visible", p.statusVisible);
    }

    private Map<String, Object> security(Player p) {
        return obj("phone", p.phone, "is_pay_security", p.paySecurity, "is_password_ready", p.password != null);
    }

    private Map<String, Object> playerOptions(Player p) {
        return obj("player", player(p, p), "options", options(p), "security", security(p));
    }

    private Map<String, Object> playRecord(Player p, Player viewer) {
        return obj("game", game(viewer), "player", player(p, viewer), "created", p.firstPlayed, "updated", p.lastPlayed,
                "playertimes", p.playTimes, "gained", points(p), "favorite", p.favorite);
    }

    private Map<String, Object> leaderboard(Map<String, String> lb, Player viewer) {
        List<Score> all = ranking(lb.get("id"), 0, null);
        Map<String, Object> m = obj("id", lb.get("id"), "title", lb.get("title"), "identifier", lb.get("identifier"),
                "icon_url", base() + "/images/leaderboards/" + lb.get("id") + ".png", "participants", all.size(),
                "formatter", lb.get("formatter"), "game", shortGame());
        if (viewer != null) {
            int friends = 0;
            for (Score s : all)
                if (viewer.following.contains(s.playerId))
                    friends++;
            m.put("participated_friends", friends);
            Score best = best(viewer.id, lb.get("id"), 0);
            if (best != null) {
                Set<String> circle = new HashSet<>(viewer.following);
                circle.add(viewer.id);
                m.put("myrank_at_all", rankOf(best, 0, null));
                m.put("myrank_at_friends", rankOf(best, 0, circle));
            }
        }
        return m;
    }

    private Map<String, Object> highScore(Score s, int rank, Player viewer) {
        Map<String, String> lb = mLeaderboards.get(s.leaderboardId);
        Map<String, Object> m = obj("created", s.created, "score", s.score, "rank_at_all", rank, "ps", s.ps,
                "leaderboard", obj("id", lb.get("id"), "title", lb.get("title"), "identifier", lb.get("identifier"),
                        "formatter", lb.get("formatter")));
        Player p = mPlayers.get(s.playerId);
        if (p != null)
            m.put("player", player(p, viewer));
        return m;
    }

    private Map<String, Object> achievement(Map<String, String> a) {
        return obj("id", a.get("id"), "title", a.get("title"), "identifier", a.get("identifier"),
                "icon_url", base() + "/images/achievements/" + a.get("id") + ".png", "pre_earned_desc", a.get("pre_earned_desc"),
                "earned_desc", a.get("earned_desc"), "points", Integer.parseInt(a.get("points")),
                "is_hidden", "1".equals(a.get("is_hidden")), "created", Long.parseLong(mGame.get("release_date")), "game", shortGame());
    }

    private Map<String, Object> playerAchievement(Player p, Map<String, String> a, Player viewer) {
        float[] pct = p.achievements.get(a.get("id"));
        long[] t = p.achievementTimes.get(a.get("id"));
        return obj("achievement", achievement(a), "player", player(p, viewer), "percentage", pct == null ? 0f : pct[0],
                "created", t == null ? null : t[0], "updated", t == null ? null : t[1]);
    }

    private Map<String, Object> mode(Map<String, String> m, Player viewer) {
        return obj("id", m.get("id"), "title", m.get("title"), "identifier", m.get("identifier"),
                "icon_url", base() + "/images/challengemodes/" + m.get("id") + ".png", "description", m.get("description"),
                "created", Long.parseLong(mGame.get("release_date")), "game", shortGame());
    }

    private Map<String, Object> challenge(Challenge c, Player viewer) {
        Map<String, Object> m = obj("id", c.id, "ps", c.ps, "context", c.context, "challengemode", mode(modeOf(c.modeId), viewer),
                "stake", c.stake, "chance", c.chance, "contender_score", c.contenderScore,
                "contestant_score", c.contestantScore, "is_closed", c.closed, "is_rejected", c.rejected,
                "is_accepted", c.accepted, "is_contender_won", c.contenderWon, "is_private", c.isPrivate,
                "created", c.created, "closed", c.closed ? c.closedAt : null);
        if (mPlayers.containsKey(c.contender))
            m.put("contender", player(mPlayers.get(c.contender), viewer));
        if (mPlayers.containsKey(c.contestant))
            m.put("contestant", player(mPlayers.get(c.contestant), viewer));
        return m;
    }

    private Map<String, Object> popup(Popup m, Player viewer) {
        Map<String, Object> o = obj("id", m.id, "type", m.type, "content", m.content, "link", m.link,
                "priority", m.priority, "icon", base() + "/images/popups/" + m.type + ".png", "active", m.active,
                "created", m.created, "game", shortGame());
        if (mPlayers.containsKey(m.from))
            o.put("player", player(mPlayers.get(m.from), viewer));
        return o;
    }

    private Map<String, Object> product(Map<String, String> p) {
        return obj("id", p.get("id"), "identifier", p.get("identifier"), "name", p.get("name"), "description", p.get("description"),
                "icon", base() + "/images/products/" + p.get("id") + ".png", "type", Integer.parseInt(p.get("type")),
                "price", Float.parseFloat(p.get("price")), "maxperplayer", Integer.parseInt(p.get("maxperplayer")),
                "duration", Integer.parseInt(p.get("duration")), "created", Long.parseLong(mGame.get("release_date")),
                "updated", Long.parseLong(mGame.get("release_date")));
    }

    /** Every product is an item; itemcount 0 when the player owns none. */
    private Map<String, Object> item(Player p, Map<String, String> product) {
        long[] it = p.items.get(product.get("id"));
        Map<String, Object> m = obj("product", product(product), "itemcount", it == null ? 0 : (int) it[0]);
        if (it != null) {
            if (it[1] > 0)
                m.put("expiredate", it[1]);
            m.put("created", it[2]);
            m.put("updated", it[3]);
        }
        return m;
    }

    private Map<String, Object> payment(Map<String, Object> pay) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : pay.entrySet())
            if (!e.getKey().startsWith("_"))
                m.put(e.getKey(), e.getValue());
        Player p = mPlayers.get((String) pay.get("_player"));
        if (p != null)
            m.put("playercoins", p.coins);
        if (pay.get("_product") != null)
            m.put("product", product(mProducts.get((String) pay.get("_product"))));
        return m;
    }

    // ---------------------------------------------------------------- Sina Weibo v1

    private void sina(HttpExchange ex, Req r) throws IOException {
        String path = r.path;
        try {
            switch (path) {
                case "oauth/request_token": {
                    String token = newToken(), secret = newToken();
                    mSinaRequestTokens.put(token, secret);
                    send(ex, 200, "text/plain; charset=utf-8", "oauth_token=" + token + "&oauth_token_secret=" + secret);
                    return;
                }
                case "oauth/authorize": {
                    // the stand-in's login page always lets the known user in
                    String token = r.get("oauth_token");
                    if (token == null || !mSinaRequestTokens.containsKey(token))
                        throw sinaError(400, path, "40107", "Error: invalid request token");
                    String verifier = newToken();
                    mSinaVerifiers.put(token, knownUser().uid + " " + verifier);
                    ex.getResponseHeaders().set("Location", "com.talvetro.gc.prox?oauth_token=" + token + "&oauth_verifier=" + verifier);
                    send(ex, 302, "text/plain; charset=utf-8", "");
                    return;
                }
                case "oauth/access_token": {
                    String uid;
                    if (r.oauth.containsKey("x_auth_username")) {
                        uid = null;
                        for (SinaUser u : mSinaUsers.values())
                            if (r.oauth.get("x_auth_username").equals(u.login) && u.password.equals(r.oauth.get("x_auth_password")))
                                uid = u.uid;
                        if (uid == null)
                            throw sinaError(403, path, "40302", "Error: auth faild!");
                    } else {
                        String token = r.oauth.get("oauth_token");
                        String granted = mSinaVerifiers.get(token);
                        if (granted == null || !granted.split(" ")[1].equals(r.get("oauth_verifier")))
                            throw sinaError(401, path, "40118", "Error: verifier error!");
                        mSinaVerifiers.remove(token);
                        mSinaRequestTokens.remove(token);
                        uid = granted.split(" ")[0];
                    }
                    String token = newToken(), secret = newToken();
                    mSinaAccess.put(token, uid);
                    send(ex, 200, "text/plain; charset=utf-8", "oauth_token=" + token + "&oauth_token_secret=" + secret);
                    return;
                }
                default:
                    break;
            }
            SinaUser me = sinaCaller(r);
            Object answer;
            switch (path) {
                case "account/verify_credentials.json":
                    answer = sinaUser(me, me);
                    break;
                case "statuses/update.json":
                case "statuses/upload.json": {
                    String text = r.get("status");
                    if (text == null || text.isEmpty())
                        throw sinaError(400, path, "40012", "Error: content is null!");
                    mSinaStatuses.add(new String[]{me.uid, text});
                    answer = obj("created_at", sinaDate(now()), "id", 3000000000L + mSinaStatuses.size(), "text", text,
                            "source", "<a href=\"\">stand-in</a>", "favorited", false, "truncated", false,
                            "user", sinaUser(me, me));
                    break;
                }
                case "friends/ids.json": {
                    List<Object> ids = new ArrayList<>();
                    for (String id : me.following)
                        ids.add(Long.parseLong(id));
                    answer = obj("ids", ids, "next_cursor", 0, "previous_cursor", 0);
                    break;
                }
                case "statuses/friends.json": {
                    int cursor = r.getInt("cursor", -1), count = r.getInt("count", 20);
                    int from = Math.max(0, cursor), to = Math.min(me.following.size(), from + Math.max(count, 0));
                    List<Object> users = new ArrayList<>();
                    List<String> ids = new ArrayList<>(me.following);
                    for (String id : ids.subList(Math.min(from, ids.size()), to))
                        users.add(sinaUser(mSinaUsers.get(id), me));
                    answer = obj("users", users, "next_cursor", to < ids.size() ? to : 0, "previous_cursor", from > 0 ? Math.max(0, from - count) : 0);
                    break;
                }
                case "friendships/create.json": {
                    SinaUser target = null;
                    for (SinaUser u : mSinaUsers.values())
                        if (u.uid.equals(r.get("user_id")) || u.screenName.equals(r.get("screen_name")))
                            target = u;
                    if (target == null)
                        throw sinaError(400, path, "40028", "Error: user does not exists!");
                    me.following.add(target.uid);
                    answer = sinaUser(target, me);
                    break;
                }
                default:
                    throw sinaError(404, path, "40400", "Error: not found!");
            }
            send(ex, 200, "application/json; charset=utf-8", toJson(answer));
        } catch (Refusal refusal) {
            send(ex, refusal.status, "application/json; charset=utf-8", refusal.getMessage());
        }
    }

    private SinaUser knownUser() {
        for (SinaUser u : mSinaUsers.values())
            if (u.login != null)
                return u;
        throw new IllegalStateException("the seed has no Sina user with a login");
    }

    private SinaUser sinaCaller(Req r) {
        String token = r.oauth.get("oauth_token");
        if (token != null && mSinaRevoked.contains(token))
            throw sinaError(401, r.path, "40072", "Error: accessor was revoked!");
        SinaUser u = token == null ? null : mSinaUsers.get(mSinaAccess.get(token));
        if (u == null)
            throw sinaError(401, r.path, "40113", "Error: token_rejected!");
        return u;
    }

    /** A Sina error answer: {"request":..., "error_code":..., "error":"code:text"}. */
    private static Refusal sinaError(int status, String path, String code, String text) {
        return new Refusal(status, toJson(obj("request", "/" + path, "error_code", String.valueOf(status), "error", code + ":" + text)));
    }

    private Map<String, Object> sinaUser(SinaUser u, SinaUser viewer) {
        int followers = 0, statuses = 0;
        for (SinaUser o : mSinaUsers.values())
            if (o.following.contains(u.uid))
                followers++;
        for (String[] s : mSinaStatuses)
            if (s[0].equals(u.uid))
                statuses++;
        return obj("id", Long.parseLong(u.uid), "screen_name", u.screenName, "name", u.screenName, "province", "11",
                "city", "1", "location", "北京", "description", "", "url", "",
                "profile_image_url", base() + "/images/sina/" + u.uid + ".png", "domain", "", "gender", u.gender,
                "followers_count", followers, "friends_count", u.following.size(), "statuses_count", statuses,
                "favourites_count", 0, "created_at", sinaDate(u.created),
                "following", viewer != null && viewer.following.contains(u.uid), "verified", false);
    }

    private static String sinaDate(long seconds) {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(seconds * 1000));
    }

    // ---------------------------------------------------------------- images

    /** Avatars the player uploaded, else a small solid square whose colour comes from the path. */
    private void image(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/images/avatars/\\w+/(\\d+)-\\d+\\.png").matcher(path);
        if (m.matches() && mPlayers.containsKey(m.group(1)) && mPlayers.get(m.group(1)).avatar != null) {
            send(ex, 200, "image/png", mPlayers.get(m.group(1)).avatar);
            return;
        }
        send(ex, 200, "image/png", png(16, 0x404040 | (path.hashCode() & 0xbfbfbf)));
    }

    private static byte[] png(int size, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[8192];
        int n = d.deflate(buf);
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---------------------------------------------------------------- tiny JSON writer and reader

    /** An ordered JSON object from key, value pairs; null values are left out. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null)
                m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (e.getValue() == null)
                    continue;
                if (!first)
                    sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first)
                    sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Boolean || v instanceof Integer || v instanceof Long) {
            sb.append(v);
        } else if (v instanceof Float) {
            sb.append(Float.toString((Float) v));
        } else if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) + ".0" : String.valueOf(d));
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20)
                            sb.append(String.format("\\u%04x", (int) c));
                        else
                            sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** Reads the JSON texts the client posts inside a form field (import_sina_friends). */
    private static final class JsonParser {
        private final String s;
        private int i;

        JsonParser(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            if (i >= s.length())
                throw new Refusal(400, "bad JSON");
            char c = s.charAt(i);
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                skip();
                if (peek() == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    skip();
                    char n = s.charAt(i++);
                    if (n == ']')
                        return l;
                    if (n != ',')
                        throw new Refusal(400, "bad JSON");
                }
            }
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                skip();
                if (peek() == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    skip();
                    String key = (String) value();
                    skip();
                    if (s.charAt(i++) != ':')
                        throw new Refusal(400, "bad JSON");
                    m.put(key, value());
                    skip();
                    char n = s.charAt(i++);
                    if (n == '}')
                        return m;
                    if (n != ',')
                        throw new Refusal(400, "bad JSON");
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (s.charAt(i) != '"') {
                    char ch = s.charAt(i++);
                    if (ch == '\\') {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n': sb.append('\n'); break;
                            case 't': sb.append('\t'); break;
                            case 'r': sb.append('\r'); break;
                            case 'b': sb.append('\b'); break;
                            case 'f': sb.append('\f'); break;
                            case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: sb.append(e);
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0)
                i++;
            String word = s.substring(start, i);
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default:
                    try {
                        return word.contains(".") || word.contains("e") || word.contains("E") ? (Object) Double.parseDouble(word) : (Object) Long.parseLong(word);
                    } catch (NumberFormatException e) {
                        throw new Refusal(400, "bad JSON");
                    }
            }
        }

        private char peek() {
            return i < s.length() ? s.charAt(i) : 0;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }
    }
}
