// Stand-in for the app's forum server (not the real one): the in-memory data of one run.
// Holds accounts, sessions, the board catalogue (loaded from /server/catalogue.json), threads,
// replies, reactions, follows, messages, the gold ledger, gifts, invites, polls, lucky draws,
// uploads and the logs the app reports. Every method runs under the store's lock.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class Store {
    static final long SESSION_SECONDS = 25L * 24 * 3600;
    static final int RECALL_SECONDS = 300;

    // ---- entities ----
    static final class User {
        int uid; String name, salt, hash, email = "", sex = "", buyimsg = "0";
        boolean emailBound; byte[] face; String faceType = "image/jpeg"; long created;
        int views, keyUid, newFans, replyNote, shareNote, lingNote;
    }
    static final class Board {
        String id, name, group, style, showType, intro; boolean hidden; int owner;
        List<Map<String, Object>> ext = new ArrayList<>(); List<Integer> managers = new ArrayList<>();
    }
    static final class Group { String id, title; List<String> boards = new ArrayList<>(); }
    static final class Thread {
        int cid, author, origCid, views; String bbsid, title, raw, html, summary, type = "";
        List<String> pics = new ArrayList<>(); long dateline, viewSeconds; boolean deleted;
        Set<Integer> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>();
        List<Reply> roots = new ArrayList<>(); List<Reply> all = new ArrayList<>();
    }
    static final class Reply {
        int rid, cid, uprid, rootrid, layers, floor, uid; String content, pic; long dateline;
        Set<Integer> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>();
        List<Reply> children = new ArrayList<>();
    }
    static final class Msg { int mid, from, to; String content; long dateline; boolean delFrom, delTo, read; }
    static final class Ledger { int uid, other; long amount; String kind, text; long dateline; }
    static final class GiftTx { int id, from, to, cid, rid, price; String giftId, bbsid; long dateline; }
    static final class Invite { int id, from, to, cid, gold; long dateline; String subject; }
    static final class Poll { int vid, cid; String title; List<String> options = new ArrayList<>(); Map<Integer, Integer> votes = new LinkedHashMap<>(); }
    static final class Lucky { int lid, cid, owner, pool, count; Map<Integer, Integer> winners = new LinkedHashMap<>(); }
    static final class Notice { int id, uid, from, cid, rid; String label; long dateline; }
    static final class BoardRequest { int id, uid; String title, sex, data, state = "pending"; long dateline; }
    static final class Upload { byte[] data; String type; }
    static final class Gift { String id, sname, lname, type, color; int price; }

    // ---- data ----
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, Long> sessionTimes = new HashMap<>();
    final Map<String, Board> boards = new LinkedHashMap<>();
    final List<Group> groups = new ArrayList<>();
    final List<String> defaultLink = new ArrayList<>(), homeBoards = new ArrayList<>(), giftTypes = new ArrayList<>();
    final Map<String, Gift> gifts = new LinkedHashMap<>();
    final List<Map<String, Object>> help = new ArrayList<>(), goldRules = new ArrayList<>();
    final Map<String, Integer> gold = new HashMap<>();
    String donateText = "", agreement = "", diyGroupTitle = "Member boards";
    final Map<Integer, Thread> threads = new LinkedHashMap<>();
    final Map<Integer, Reply> replies = new HashMap<>();
    final Map<Integer, Set<Integer>> follows = new HashMap<>(), blacks = new HashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Ledger> ledger = new ArrayList<>();
    final List<GiftTx> giftTxs = new ArrayList<>();
    final List<Invite> invites = new ArrayList<>();
    final Map<Integer, Poll> polls = new HashMap<>();
    final Map<Integer, Lucky> luckies = new HashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Map<Integer, Integer>> boardLikes = new HashMap<>();
    final List<BoardRequest> boardRequests = new ArrayList<>();
    final Map<String, Long> feedTop = new HashMap<>();  // newest cid sent, per feed and client
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final List<Map<String, String>> viewTimes = new ArrayList<>(), online = new ArrayList<>(),
            feedback = new ArrayList<>(), bugs = new ArrayList<>();
    private int nextId = 1;
    private long lastThreadTime;
    private final SecureRandom random = new SecureRandom();

    Store() { loadCatalogue(); }

    int id() { return nextId++; }
    static long now() { return System.currentTimeMillis() / 1000L; }

    // ---- catalogue ----
    private void loadCatalogue() {
        InputStream in = Store.class.getResourceAsStream("/server/catalogue.json");
        if (in == null) throw new IllegalStateException("/server/catalogue.json is not on the class path");
        JsonObject c;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            c = JsonParser.parseReader(r).getAsJsonObject();
        } catch (java.io.IOException e) { throw new IllegalStateException(e); }
        for (JsonElement e : c.getAsJsonArray("boards")) {
            JsonObject o = e.getAsJsonObject();
            Board b = new Board();
            b.id = str(o, "bbsid"); b.name = str(o, "name"); b.style = str(o, "style");
            b.showType = str(o, "showType"); b.intro = str(o, "intro");
            b.hidden = o.has("hidden") && o.get("hidden").getAsBoolean();
            b.ext = list(o.getAsJsonArray("ext"));
            boards.put(b.id, b);
        }
        for (JsonElement e : c.getAsJsonArray("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group(); g.id = str(o, "id"); g.title = str(o, "title");
            for (JsonElement b : o.getAsJsonArray("boards")) {
                g.boards.add(b.getAsString());
                if (boards.containsKey(b.getAsString())) boards.get(b.getAsString()).group = g.id;
            }
            groups.add(g);
        }
        for (JsonElement e : c.getAsJsonArray("defaultLink")) defaultLink.add(e.getAsString());
        for (JsonElement e : c.getAsJsonArray("homeBoards")) homeBoards.add(e.getAsString());
        for (JsonElement e : c.getAsJsonArray("giftTypes")) giftTypes.add(e.getAsString());
        help.addAll(list(c.getAsJsonArray("help")));
        goldRules.addAll(list(c.getAsJsonArray("goldRules")));
        for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("gold").entrySet()) gold.put(e.getKey(), e.getValue().getAsInt());
        for (JsonElement e : c.getAsJsonArray("gifts")) {
            JsonObject o = e.getAsJsonObject();
            Gift g = new Gift(); g.id = str(o, "gift_id"); g.sname = str(o, "sname"); g.lname = str(o, "lname");
            g.type = str(o, "type"); g.color = str(o, "color"); g.price = o.get("price").getAsInt();
            gifts.put(g.id, g);
        }
        donateText = str(c, "donateText");
        agreement = str(c, "agreement");
        if (c.has("diyGroupTitle")) diyGroupTitle = str(c, "diyGroupTitle");
    }

    private static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    private static List<Map<String, Object>> list(JsonArray a) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (a == null) return out;
        for (JsonElement e : a) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) m.put(f.getKey(), f.getValue().getAsString());
            out.add(m);
        }
        return out;
    }

    int goldRule(String k) { Integer v = gold.get(k); return v == null ? 0 : v; }

    // ---- accounts and sessions ----
    static String nameProblem(String name) {
        if (name == null || name.getBytes(StandardCharsets.UTF_8).length < 3) return "The user name is too short.";
        if (name.length() > 20) return "The user name is too long.";
        if (Character.isDigit(name.charAt(0))) return "The user name may not start with a digit.";
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (!Character.isLetterOrDigit(ch) && ch != '_') return "The user name may only hold letters, digits and _.";
        }
        return null;
    }

    User userByName(String name) {
        if (name == null) return null;
        for (User u : users.values()) if (u.name.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    User register(String name, String password) {
        User u = new User();
        u.uid = 1000 + users.size() + 1;
        u.name = name; u.created = now();
        setPassword(u, password);
        users.put(u.uid, u);
        addLedger(u.uid, 0, goldRule("register"), "register", "Welcome gold");
        return u;
    }

    void setPassword(User u, String password) {
        byte[] s = new byte[16]; random.nextBytes(s);
        u.salt = hex(s); u.hash = hash(u.salt, password);
    }

    boolean checkPassword(User u, String password) { return u.hash.equals(hash(u.salt, password == null ? "" : password)); }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    String newSession(User u) {
        byte[] b = new byte[20]; random.nextBytes(b);
        String t = hex(b);
        sessions.put(t, u.uid); sessionTimes.put(t, now());
        return t;
    }

    User session(String token) {
        if (token == null || token.isEmpty()) return null;
        Integer uid = sessions.get(token);
        if (uid == null) return null;
        if (now() - sessionTimes.get(token) > SESSION_SECONDS) { sessions.remove(token); sessionTimes.remove(token); return null; }
        return users.get(uid);
    }

    // ---- social ----
    Set<Integer> followsOf(int uid) { return follows.computeIfAbsent(uid, k -> new LinkedHashSet<>()); }
    Set<Integer> blacksOf(int uid) { return blacks.computeIfAbsent(uid, k -> new LinkedHashSet<>()); }
    boolean isFollowing(int uid, int other) { return uid > 0 && followsOf(uid).contains(other); }
    boolean isBlocked(int owner, int other) { return owner > 0 && blacksOf(owner).contains(other); }

    List<Integer> fansOf(int uid) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) if (e.getValue().contains(uid)) out.add(e.getKey());
        return out;
    }

    int inBlackCount(int uid) {
        int n = 0;
        for (Set<Integer> s : blacks.values()) if (s.contains(uid)) n++;
        return n;
    }

    /** Adds a follow; returns false when it already existed. */
    boolean follow(User u, int touid) {
        if (!followsOf(u.uid).add(touid)) return false;
        User t = users.get(touid);
        if (t != null) t.newFans++;
        return true;
    }

    void notice(int uid, int from, int cid, int rid, String label) {
        if (uid == from || !users.containsKey(uid)) return;
        Notice n = new Notice(); n.id = id(); n.uid = uid; n.from = from; n.cid = cid; n.rid = rid;
        n.label = label; n.dateline = now();
        notices.add(n);
        users.get(uid).shareNote++;
    }

    // ---- threads and replies ----
    long threadTime() {
        long t = Math.max(now(), lastThreadTime + 1);
        lastThreadTime = t;
        return t;
    }

    Board board(String id) { return id == null ? null : boards.get(id); }
    String boardName(String id) { Board b = board(id); return b == null ? "" : b.name; }

    List<Thread> liveThreads() {
        List<Thread> out = new ArrayList<>();
        for (Thread t : threads.values()) if (!t.deleted) out.add(t);
        out.sort((a, b) -> a.dateline != b.dateline ? Long.compare(b.dateline, a.dateline) : b.cid - a.cid);
        return out;
    }

    /** Adds a reply; parent may be null for a reply to the thread itself. */
    Reply addReply(Thread t, Reply parent, User u, String content, String pic) {
        Reply r = new Reply();
        r.rid = id(); r.cid = t.cid; r.uid = u.uid; r.content = content; r.pic = pic; r.dateline = now();
        r.floor = t.all.size() + 1;
        if (parent == null) { r.layers = 1; r.rootrid = r.rid; t.roots.add(r); }
        else { r.uprid = parent.rid; r.layers = parent.layers + 1; r.rootrid = parent.rootrid; parent.children.add(r); }
        t.all.add(r);
        replies.put(r.rid, r);
        int target = parent == null ? t.author : parent.uid;
        User tu = users.get(target);
        if (tu != null && target != u.uid) tu.replyNote++;
        addLedger(u.uid, 0, goldRule("reply"), "reply", "Reply in \"" + t.title + "\"");
        return r;
    }

    static void subtree(Reply r, List<Reply> out) {
        out.add(r);
        for (Reply c : r.children) subtree(c, out);
    }

    // ---- messages ----
    int unreadPm(int uid) {
        int n = 0;
        for (Msg m : msgs) if (m.to == uid && !m.read && !m.delTo) n++;
        return n;
    }

    // ---- gold ----
    void addLedger(int uid, int other, long amount, String kind, String text) {
        if (amount == 0) return;
        Ledger l = new Ledger(); l.uid = uid; l.other = other; l.amount = amount; l.kind = kind; l.text = text; l.dateline = now();
        ledger.add(l);
        User u = users.get(uid);
        if (u != null && amount > 0 && !"register".equals(kind) && !"post".equals(kind) && !"reply".equals(kind)) u.lingNote++;
    }

    long balance(int uid) {
        long b = 0;
        for (Ledger l : ledger) if (l.uid == uid) b += l.amount;
        return b;
    }

    /** Gold spent today on gifts and invites. */
    long spentToday(int uid) {
        long start = dayStart(0), s = 0;
        for (Ledger l : ledger)
            if (l.uid == uid && l.amount < 0 && l.dateline >= start && ("gift".equals(l.kind) || "invite".equals(l.kind))) s -= l.amount;
        return s;
    }

    /** Income (gold received from others) of uid between from (inclusive) and to (exclusive). */
    long income(int uid, long from, long to) {
        long s = 0;
        for (Ledger l : ledger)
            if (l.uid == uid && l.amount > 0 && l.other != 0 && l.dateline >= from && l.dateline < to) s += l.amount;
        return s;
    }

    /** 1-based rank of uid by income in [from, to); 0 when it earned nothing. */
    int incomeRank(int uid, long from, long to) {
        long mine = income(uid, from, to);
        if (mine <= 0) return 0;
        int rank = 1;
        for (User u : users.values()) if (u.uid != uid && income(u.uid, from, to) > mine) rank++;
        return rank;
    }

    static long dayStart(int daysAgo) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.getTimeInMillis() / 1000L;
    }

    static long monthStart(int monthsAgo) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
        c.set(Calendar.DAY_OF_MONTH, 1); c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, -monthsAgo);
        return c.getTimeInMillis() / 1000L;
    }

    String usd(long goldAmount) {
        int rate = Math.max(1, goldRule("usdRate"));
        return String.format(Locale.US, "%.2f", goldAmount / (double) rate);
    }

    /** Gold received by a board through gifts on its threads, between from and to. */
    long boardStock(String bbsid, long from, long to) {
        long s = 0;
        for (GiftTx g : giftTxs) if (bbsid.equals(g.bbsid) && g.dateline >= from && g.dateline < to) s += g.price;
        return s;
    }

    // ---- read-only views for tests and the README ----
    public synchronized int userCount() { return users.size(); }
    public synchronized int threadCount() { return threads.size(); }
    public synchronized long balanceOf(String username) { User u = userByName(username); return u == null ? 0 : balance(u.uid); }
    /** An account as the server holds it: sex, e-mail, avatar size in bytes, message flag; null for no such user. */
    public synchronized Map<String, String> profile(String username) {
        User u = userByName(username);
        if (u == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("sex", u.sex); m.put("email", u.email); m.put("face", "" + (u.face == null ? 0 : u.face.length)); m.put("buyimsg", u.buyimsg);
        return m;
    }
    public synchronized boolean follows(String who, String whom) { User a = userByName(who), b = userByName(whom); return a != null && b != null && isFollowing(a.uid, b.uid); }
    public synchronized boolean passwordIs(String username, String password) { User u = userByName(username); return u != null && checkPassword(u, password); }
    public synchronized List<Map<String, String>> feedback() { return new ArrayList<>(feedback); }
    public synchronized List<Map<String, String>> bugReports() { return new ArrayList<>(bugs); }
    public synchronized List<Map<String, String>> viewTimes() { return new ArrayList<>(viewTimes); }
    public synchronized List<Map<String, String>> onlineReports() { return new ArrayList<>(online); }

    public synchronized List<Map<String, String>> boardRequests() {
        List<Map<String, String>> out = new ArrayList<>();
        for (BoardRequest r : boardRequests) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", "" + r.id); m.put("uid", "" + r.uid); m.put("title", r.title); m.put("sex", r.sex);
            m.put("data", r.data); m.put("state", r.state);
            out.add(m);
        }
        return out;
    }

    /** Approves a pending board request: a new board owned and managed by the requester. */
    public synchronized String approveBoardRequest(int requestId) {
        for (BoardRequest r : boardRequests) {
            if (r.id != requestId || !"pending".equals(r.state)) continue;
            r.state = "approved";
            Board b = new Board();
            b.id = "" + (900 + boards.size()); b.owner = r.uid; b.managers.add(r.uid);
            User u = users.get(r.uid);
            b.name = (u == null ? "" : u.name + "'s ") + r.title; b.style = "2"; b.showType = "2"; b.intro = r.data;
            Group g = null;
            for (Group x : groups) if (x.title.equals(diyGroupTitle)) g = x;
            if (g == null) { g = new Group(); g.id = "" + (groups.size() + 1); g.title = diyGroupTitle; groups.add(g); }
            g.boards.add(b.id); b.group = g.id;
            boards.put(b.id, b);
            return b.id;
        }
        return null;
    }
}
