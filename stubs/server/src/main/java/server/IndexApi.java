// Stand-in for the app's forum server (not the real one): the `app=user` calls (register, name
// check, login) and the `app=index` calls (thread lists, board catalogue, thread detail, replies,
// search, user home, channels, friends, uploads, posting, replying, likes, forwards, black list).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer.Handler;
import server.StubServer.Req;

import static server.Views.env;
import static server.Views.fail;
import static server.Views.m;
import static server.Views.needLogin;
import static server.Views.s;

final class IndexApi {
    private IndexApi() { }

    static void register(Map<String, Handler> h) {
        h.put("user/dologin", IndexApi::login);
        h.put("user/checkname", IndexApi::checkName);
        h.put("user/doreg", IndexApi::register);
        h.put("index/newslist", IndexApi::newsList);
        h.put("index/followc", IndexApi::followed);
        h.put("index/bbslist", IndexApi::bbsList);
        h.put("index/bbshome", IndexApi::bbsHome);
        h.put("index/view", IndexApi::view);
        h.put("index/replylist", IndexApi::replyList);
        h.put("index/search", IndexApi::search);
        h.put("index/userhome", IndexApi::userHome);
        h.put("index/sitemap", IndexApi::siteMap);
        h.put("index/bloghome", IndexApi::blogHome);
        h.put("index/myfriends", IndexApi::myFriends);
        h.put("index/doupload", IndexApi::upload);
        h.put("index/dopost", IndexApi::post);
        h.put("index/doreply", IndexApi::reply);
        h.put("index/dovote", IndexApi::likeThread);
        h.put("index/replylike", IndexApi::likeReply);
        h.put("index/dislike", IndexApi::dislike);
        h.put("index/doforward", IndexApi::forward);
        h.put("index/doblack", IndexApi::black);
    }

    // ---- app=user ----
    static Object login(Req r) {
        Store.User u = r.st.userByName(r.s("username"));
        if (u == null || !r.st.checkPassword(u, r.s("password"))) return fail(r, "5101", "Wrong user name or password.");
        return loginData(r, u, Views.LOGIN_OK, "Logged in.");
    }

    private static Map<String, Object> loginData(Req r, Store.User u, String status, String msg) {
        String token = r.st.newSession(u);
        return m("ParkId", "", "ParkUidNum", s(u.uid), "ShareId", s(u.uid), "news_tmp_name", token, "status", status,
                "user_country", "", "msg", msg, "message", msg);
    }

    static Object checkName(Req r) {
        String name = r.s("username").trim();
        String problem = Store.nameProblem(name);
        if (problem == null && r.st.userByName(name) != null) problem = "This user name is taken.";
        return problem == null ? m("status", "2303", "msg", "") : m("status", "5313", "msg", problem);
    }

    static Object register(Req r) {
        String name = r.s("username").trim(), pw = r.s("password");
        String problem = Store.nameProblem(name);
        if (problem == null && r.st.userByName(name) != null) problem = "This user name is taken.";
        if (problem != null) return fail(r, "5313", problem);
        if (pw.length() < 5) return fail(r, "5315", "The password needs at least 5 characters.");
        return loginData(r, r.st.register(name, pw), "1111", "Registered.");
    }

    // ---- thread lists ----
    /** Pages a newest-first list by the maxtime cursor (a dateline; "0" = first page). */
    private static Map<String, Object> threadPage(Req r, List<Store.Thread> all, boolean inline, Map<String, Object> o) {
        long max = r.l("maxtime");
        List<Object> page = new ArrayList<>();
        int remaining = 0;
        long last = max;
        for (Store.Thread t : all) {
            if (max > 0 && t.dateline >= max) continue;
            if (r.user != null && r.st.isBlocked(r.user.uid, t.author)) continue;
            if (page.size() < Views.PAGE) { page.add(Views.threadItem(r, t, inline)); last = t.dateline; }
            else remaining++;
        }
        o.put("status", remaining > 0 ? Views.LIST_MORE : Views.LIST_OK);
        o.put("threadlist", page);
        o.put("nextStart", s(last));
        o.put("dialog", Views.dialog(r.st, r.user));
        return o;
    }

    private static Map<String, Object> listEnv(Req r, String title, String style, Store.Board b) {
        Map<String, Object> o = env(r, Views.LIST_OK);
        o.put("title", title);
        o.put("show_style", style);
        o.put("linkInfo", Views.linkInfo(b));
        return o;
    }

    static Object newsList(Req r) {
        List<Store.Thread> list = new ArrayList<>();
        for (Store.Thread t : r.st.liveThreads()) {
            Store.Board b = r.st.board(t.bbsid);
            if (b != null && !b.hidden) list.add(t);
        }
        return feedPage(r, "news", list, listEnv(r, "", "1", null));
    }

    /**
     * A home feed (home list, GYG). maxtime "0" = newest page, else the page older than maxtime (the
     * previous nextStart). showtop "1" with a cursor is a pull-to-refresh: it answers the threads
     * newer than the newest of this feed this client was sent, and keeps the cursor as nextStart.
     */
    private static Object feedPage(Req r, String feed, List<Store.Thread> list, Map<String, Object> o) {
        String client = feed + ":" + (!r.token.isEmpty() ? r.token : r.headers.getOrDefault("devices_id", "anonymous"));
        if ("1".equals(r.s("showtop")) && r.l("maxtime") > 0) {
            long since = r.st.feedTop.getOrDefault(client, Long.MAX_VALUE);
            List<Object> page = new ArrayList<>();
            for (Store.Thread t : list) {
                if (t.cid <= since || page.size() >= Views.PAGE) break;
                if (r.user == null || !r.st.isBlocked(r.user.uid, t.author)) page.add(Views.threadItem(r, t, false));
            }
            if (!list.isEmpty() && since != Long.MAX_VALUE) r.st.feedTop.put(client, Math.max(since, list.get(0).cid));
            o.put("threadlist", page);
            o.put("nextStart", r.s("maxtime"));
            o.put("dialog", Views.dialog(r.st, r.user));
            return o;
        }
        if (r.l("maxtime") <= 0) r.st.feedTop.put(client, list.isEmpty() ? 0L : list.get(0).cid);
        return threadPage(r, list, false, o);
    }

    static Object followed(Req r) {
        if (r.user == null) return needLogin(r);
        Set<Integer> f = r.st.followsOf(r.user.uid);
        boolean origOnly = "1".equals(r.s("isOrig"));
        List<Store.Thread> list = new ArrayList<>();
        for (Store.Thread t : r.st.liveThreads())
            if (f.contains(t.author) && !(origOnly && "forward".equals(t.type))) list.add(t);
        // The title heads the list beside its "originals only" box.
        return threadPage(r, list, true, listEnv(r, "Originals only", Views.STYLE_TREE, null));
    }

    static Object bbsList(Req r) {
        Store.Board b = r.st.board(r.s("bbsid"));
        if (b == null) {
            Map<String, Object> o = fail(r, "5100", "No such board.");
            o.put("threadlist", new ArrayList<>());
            o.put("linkInfo", Views.linkInfo(null));
            return o;
        }
        List<Store.Thread> list = new ArrayList<>();
        for (Store.Thread t : r.st.liveThreads()) if (t.bbsid.equals(b.id)) list.add(t);
        return threadPage(r, list, Views.STYLE_TREE.equals(b.style), listEnv(r, b.name, b.style, b));
    }

    static Object bbsHome(Req r) {
        List<Store.Thread> list = new ArrayList<>();
        for (Store.Thread t : r.st.liveThreads()) if (r.st.homeBoards.contains(t.bbsid)) list.add(t);
        return feedPage(r, "gyg", list, env(r, Views.LIST_OK));
    }

    // ---- thread detail and replies ----
    static boolean treeMode(Store.Board b) { return b != null && "2".equals(b.showType); }

    static Map<String, Object> threadShare(Req r, Store.Thread t) {
        return Views.shareInfo(t.title, r.base() + "/view.php?cid=" + t.cid, t.pics.isEmpty() ? "" : t.pics.get(0));
    }

    /** One page of replies: whole roots with their sub-trees (tree) or replies in order (flat). */
    static List<Object> replyPage(Req r, Store.Thread t, Store.Reply up, int start, int size, boolean tree, int[] next) {
        List<Object> out = new ArrayList<>();
        int base = up == null ? 0 : up.layers;
        if (tree) {
            List<Store.Reply> roots = up == null ? t.roots : up.children;
            int end = Math.min(roots.size(), start + size);
            for (int i = start; i < end; i++) {
                List<Store.Reply> sub = new ArrayList<>();
                Store.subtree(roots.get(i), sub);
                for (Store.Reply x : sub) out.add(Views.replyItem(r, x, base));
            }
            next[0] = Math.max(start, end);
        } else {
            List<Store.Reply> all;
            if (up == null) all = t.all;
            else {
                all = new ArrayList<>();
                Store.subtree(up, all);
                all.remove(0);
                all.sort((a, b) -> Integer.compare(a.floor, b.floor));
            }
            int end = Math.min(all.size(), start + size);
            for (int i = start; i < end; i++) out.add(Views.replyItem(r, all.get(i), base));
            next[0] = Math.max(start, end);
        }
        return out;
    }

    static Object view(Req r) {
        Store st = r.st;
        Store.Thread t = st.threads.get(r.i("cid"));
        if (t == null || t.deleted) return fail(r, "5300", "This content was deleted.");
        t.views++;
        Store.Board b = st.board(t.bbsid);
        Store.User a = st.users.get(t.author);
        int[] next = {0};
        List<Object> replyAry = replyPage(r, t, null, 0, 10, treeMode(b), next);
        List<Object> similar = new ArrayList<>();
        for (Store.Thread o : st.liveThreads())
            if (o != t && o.bbsid.equals(t.bbsid) && similar.size() < 5) similar.add(Views.threadItem(r, o, false));
        List<Object> simBbs = new ArrayList<>();
        for (Store.Board o : st.boards.values())
            if (b != null && o != b && !o.hidden && o.group != null && o.group.equals(b.group) && simBbs.size() < 4)
                simBbs.add(m("bbsid", o.id, "bbsname", o.name));
        boolean manager = b != null && b.managers.contains(r.uid());
        Map<String, Object> v = m("authorid", s(t.author), "bbsid", t.bbsid, "content", t.html, "dateline", s(t.dateline),
                "dbname", "threads", "favo", "0", "isFollow", st.isFollowing(r.uid(), t.author) ? "1" : "0",
                "likes", s(t.likes.size()), "replies", s(t.all.size()), "replyAry", replyAry, "similarly", similar,
                "sitename", b == null ? "" : b.name, "src", b == null ? "" : b.name, "srcFace", Views.faceUrl(r, t.author),
                "tid", s(t.cid), "title", t.title, "type", t.type, "isOwner", r.uid() == t.author ? "1" : "0",
                "selfUrl", r.base() + "/blog.php?uid=" + t.author, "isManager", manager ? "1" : "0",
                "bzUrl", manager ? r.base() + "/bbs.php?bbsid=" + t.bbsid : "", "showViews", s(t.views),
                "user_sex", a == null ? "" : a.sex, "types", new ArrayList<>());
        Map<String, Object> o = env(r, "2200");
        o.put("bbsid", t.bbsid);
        o.put("show_style", b == null ? "" : b.style);
        o.put("showType", b == null ? "1" : b.showType);
        o.put("nextStart", s(next[0]));
        o.put("linkInfo", Views.linkInfo(b));
        o.put("simBBS", simBbs);
        o.put("shareInfo", threadShare(r, t));
        o.put("showdel", "0");
        o.put("showAd", "1");
        o.put("redirect", "");
        o.put("view", v);
        return o;
    }

    static Object replyList(Req r) {
        Store st = r.st;
        Store.Thread t = st.threads.get(r.i("cid"));
        if (t == null || t.deleted) return fail(r, "5300", "This content was deleted.");
        Store.Reply up = null;
        if (r.i("uprid") > 0) {
            up = st.replies.get(r.i("uprid"));
            if (up == null || up.cid != t.cid) return fail(r, "5300", "This reply was deleted.");
        }
        Store.Board b = st.board(t.bbsid);
        int[] next = {0};
        List<Object> list = replyPage(r, t, up, Math.max(0, r.i("start")), Views.PAGE, treeMode(b), next);
        Map<String, Object> o = m("status", up == null ? "2200" : "2202", "shareInfo", threadShare(r, t),
                "showType", b == null ? "1" : b.showType, "nextStart", s(next[0]), "show_style", b == null ? "" : b.style,
                "replylist", list);
        if (up != null) o.put("upreply", Views.upReply(r, up));
        return o;
    }

    static Object search(Req r) {
        String kw = r.s("keyword").trim().toLowerCase();
        List<Store.Thread> hits = new ArrayList<>();
        if (!kw.isEmpty())
            for (Store.Thread t : r.st.liveThreads())
                if (t.title.toLowerCase().contains(kw) || Views.plain(t.raw).toLowerCase().contains(kw)) hits.add(t);
        Map<String, Object> o = threadPage(r, hits, false, env(r, "2201"));
        o.put("status", "2201");
        o.put("total", s(hits.size()));
        Store.User u = r.st.userByName(kw);
        if (u != null) o.put("userinfo", Views.userInfo(r, u, false));
        return o;
    }

    static Object userHome(Req r) {
        if (r.user == null) return needLogin(r);
        Map<String, Object> o = env(r, "2202");
        o.put("dialog", Views.dialog(r.st, r.user));
        o.put("uid", s(r.user.uid));
        o.put("userInfo", Views.userInfo(r, r.user, true));
        Views.goldFigures(r, r.user, o);
        return o;
    }

    static Object siteMap(Req r) {
        Store st = r.st;
        List<Object> groups = new ArrayList<>();
        for (Store.Group g : st.groups) {
            List<String> list = new ArrayList<>();
            for (String id : g.boards) {
                Store.Board b = st.board(id);
                if (b != null && !b.hidden) list.add(b.id + "|" + b.name);
            }
            groups.add(m("id", g.id, "title", g.title, "list", list));
        }
        List<String> def = new ArrayList<>();
        for (String id : st.defaultLink) if (st.board(id) != null) def.add(id + "|" + st.boardName(id));
        Map<String, Object> o = env(r, Views.SITEMAP_OK);
        o.put("bbslist", groups);
        o.put("default_link", def);
        o.put("dialog", Views.dialog(st, r.user));
        return o;
    }

    static Object blogHome(Req r) {
        Store st = r.st;
        Store.User u = st.users.get(r.i("uid"));
        if (u == null) return fail(r, "5200", "No such member.");
        if (r.uid() != u.uid) u.views++;
        String kw = "1".equals(r.s("search")) ? r.s("keyword").trim().toLowerCase() : "";
        String tag = r.s("tag").trim();
        Map<String, Integer> tags = new LinkedHashMap<>();
        List<Store.Thread> list = new ArrayList<>();
        for (Store.Thread t : st.liveThreads()) {
            if (t.author != u.uid) continue;
            String bn = st.boardName(t.bbsid);
            tags.merge(bn, 1, Integer::sum);
            if (!tag.isEmpty() && !tag.equals(bn)) continue;
            if (!kw.isEmpty() && !t.title.toLowerCase().contains(kw) && !Views.plain(t.raw).toLowerCase().contains(kw)) continue;
            list.add(t);
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(tags.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> tagList = new ArrayList<>();
        for (Map.Entry<String, Integer> e : sorted) if (tagList.size() < 6) tagList.add(m("tag", e.getKey(), "cnt", s(e.getValue())));
        Map<String, Object> o = threadPage(r, list, false, env(r, "2200"));
        o.put("status", "2200");
        o.put("maxtime", o.remove("nextStart"));
        o.put("isFollow", st.isFollowing(r.uid(), u.uid) ? "1" : "0");
        o.put("isBlack", st.isBlocked(r.uid(), u.uid) ? "1" : "0");
        o.put("userInfo", Views.userInfo(r, u, r.uid() == u.uid));
        o.put("shareInfo", Views.shareInfo(u.name, r.base() + "/blog.php?uid=" + u.uid, Views.faceUrl(r, u.uid)));
        o.put("tag", tagList);
        return o;
    }

    static Object myFriends(Req r) {
        if (r.user == null) return needLogin(r);
        Store st = r.st;
        Map<String, Object> info = Views.userInfo(r, r.user, true);
        Map<String, Object> o = env(r, "2202");
        o.put("uid", s(r.user.uid));
        o.put("fans", info.get("fanlist"));
        o.put("follow", info.get("follow"));
        o.put("black", info.get("black"));
        // No key user yet: null, which the follow tab reads as "offer to choose one".
        o.put("keyUser", r.user.keyUid == 0 ? com.google.gson.JsonNull.INSTANCE : info.get("keyUser"));
        o.put("inblack", s(st.inBlackCount(r.user.uid)));
        return o;
    }

    // ---- uploads and posting ----
    static Object upload(Req r) {
        if (r.user == null) return needLogin(r);
        StubServer.FilePart f = r.files.get("imagefile");
        String ext = "jpg";
        if (f == null) { f = r.files.get("audiofile"); ext = "mp3"; }
        if (f == null || f.data.length == 0) return m("status", "5600", "msg", "No file was sent.", "url", "", "file_name", "");
        String url = r.srv.saveUpload(f, ext);
        return m("status", "2200", "msg", "", "url", url, "file_name", f.filename == null ? "" : f.filename);
    }

    /** Boards to post in instead of the refused one: the first three other shown boards. */
    private static List<Object> suggestions(Store st, Store.Board refused) {
        List<Object> out = new ArrayList<>();
        for (Store.Board b : st.boards.values()) if (b != refused && !b.hidden && out.size() < 3) out.add(Views.bbsItem(b));
        return out;
    }

    private static Map<String, Object> postFail(Req r, String status, String msg, Store.Board b) {
        Map<String, Object> o = fail(r, status, msg);
        o.put("bbsid", b == null ? r.s("bbsid") : b.id);
        o.put("sitename", b == null ? "" : b.name);
        o.put("recd_bbs", suggestions(r.st, b));
        return o;
    }

    static List<String> pics(String pic) {
        List<String> out = new ArrayList<>();
        for (String p : pic.split("\\|")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    private static final Pattern MENTION = Pattern.compile("@([\\p{L}\\p{N}_]{3,20})");

    private static void mentions(Store st, String text, int from, int cid, int rid) {
        Matcher mt = MENTION.matcher(text);
        while (mt.find()) {
            Store.User u = st.userByName(mt.group(1));
            if (u != null) st.notice(u.uid, from, cid, rid, " mentioned you");
        }
    }

    static Object post(Req r) {
        if (r.user == null) return needLogin(r);
        Store st = r.st;
        Store.Board b = st.board(r.s("bbsid"));
        if (b == null) return postFail(r, "5100", "No such board.", null);
        String raw = r.s("content");
        List<String> extra = pics(r.s("pic"));
        List<String> found = new ArrayList<>();
        String html = Views.html(raw, extra, found);
        String plain = Views.plain(raw);
        if (plain.length() < 5 && found.isEmpty() && !raw.contains("[audio]")) return postFail(r, "4701", "The content is too short.", b);
        for (Store.Thread t : st.threads.values())
            if (t.author == r.user.uid && t.raw.equals(raw) && Store.now() - t.dateline < 60)
                return postFail(r, "5102", "You posted this already.", b);
        int luckyGold = r.i("lucky_gold"), luckyCount = r.i("lucky_count");
        if (luckyGold > 0 && luckyCount > 0 && st.balance(r.user.uid) < luckyGold)
            return postFail(r, "5401", "Not enough gold for the lucky draw.", b);
        Store.Thread t = new Store.Thread();
        t.cid = st.id(); t.bbsid = b.id; t.author = r.user.uid; t.raw = raw; t.html = html; t.pics = found;
        String subject = r.s("subject").trim();
        String title = subject.isEmpty() ? plain : subject;
        t.title = title.length() > 40 ? title.substring(0, 40) : title;
        t.summary = plain.length() > 120 ? plain.substring(0, 120) : plain;
        t.type = "1".equals(r.s("isorig")) ? "original" : "";
        t.dateline = st.threadTime();
        st.threads.put(t.cid, t);
        st.addLedger(r.user.uid, 0, st.goldRule("post"), "post", "Thread \"" + t.title + "\"");
        List<String> options = pics(r.s("vote_options"));
        if (!r.s("vote_title").trim().isEmpty() && options.size() >= 2) {
            Store.Poll p = new Store.Poll();
            p.vid = st.id(); p.cid = t.cid; p.title = r.s("vote_title").trim(); p.options.addAll(options);
            st.polls.put(t.cid, p);
        }
        if (luckyGold > 0 && luckyCount > 0) {
            Store.Lucky l = new Store.Lucky();
            l.lid = st.id(); l.cid = t.cid; l.owner = r.user.uid; l.pool = luckyGold; l.count = luckyCount;
            st.luckies.put(t.cid, l);
            st.addLedger(r.user.uid, 0, -luckyGold, "lucky", "Lucky draw in \"" + t.title + "\"");
        }
        mentions(st, raw, r.user.uid, t.cid, 0);
        Map<String, Object> o = env(r, "2700");
        o.put("msg", "Posted.");
        o.put("bbsid", b.id);
        o.put("sitename", b.name);
        o.put("cid", s(t.cid));
        o.put("recd_bbs", new ArrayList<>());
        return o;
    }

    static Object reply(Req r) {
        if (r.user == null) return needLogin(r);
        Store st = r.st;
        Store.Thread t = st.threads.get(r.i("cid"));
        if (t == null || t.deleted) return postFail(r, "5300", "This content was deleted.", null);
        Store.Board b = st.board(t.bbsid);
        Store.Reply up = null;
        if (r.i("uprid") > 0) {
            up = st.replies.get(r.i("uprid"));
            if (up == null || up.cid != t.cid) return postFail(r, "5103", "The reply you answer is gone.", b);
        }
        if (st.isBlocked(t.author, r.user.uid) || (up != null && st.isBlocked(up.uid, r.user.uid)))
            return postFail(r, "5104", "The author does not accept your replies.", b);
        String content = r.s("content").trim();
        List<String> pics = pics(r.s("pic"));
        if (content.length() < 2 && pics.isEmpty()) return postFail(r, "4701", "The reply is too short.", b);
        Store.Reply x = st.addReply(t, up, r.user, content, pics.isEmpty() ? "" : pics.get(0));
        mentions(st, content, r.user.uid, t.cid, x.rid);
        Map<String, Object> o = env(r, "2301");
        o.put("msg", "Reply sent.");
        o.put("bbsid", t.bbsid);
        o.put("sitename", b == null ? "" : b.name);
        o.put("cid", s(t.cid));
        o.put("rid", s(x.rid));
        o.put("recd_bbs", new ArrayList<>());
        return o;
    }

    // ---- reactions, forwards, black list ----
    private static String toggle(Set<Integer> set, int uid) {
        if (set.remove(uid)) return "0";
        set.add(uid);
        return "1";
    }

    private static Map<String, Object> done(Req r, String msg) {
        Map<String, Object> o = env(r, "2200");
        o.put("msg", msg);
        return o;
    }

    static Object likeThread(Req r) {
        if (r.user == null) return needLogin(r);
        Store.Thread t = r.st.threads.get(r.i("cid"));
        if (t == null || t.deleted) return fail(r, "5300", "This content was deleted.");
        return done(r, "1".equals(toggle(t.likes, r.user.uid)) ? "Liked." : "Like removed.");
    }

    static Object likeReply(Req r) {
        if (r.user == null) return needLogin(r);
        Store.Reply x = r.st.replies.get(r.i("rid"));
        if (x == null || x.cid != r.i("cid")) return fail(r, "5300", "This reply was deleted.");
        return done(r, "1".equals(toggle(x.likes, r.user.uid)) ? "Liked." : "Like removed.");
    }

    static Object dislike(Req r) {
        if (r.user == null) return needLogin(r);
        Set<Integer> set;
        if (r.i("rid") > 0) {
            Store.Reply x = r.st.replies.get(r.i("rid"));
            if (x == null || x.cid != r.i("cid")) return fail(r, "5300", "This reply was deleted.");
            set = x.dislikes;
        } else {
            Store.Thread t = r.st.threads.get(r.i("cid"));
            if (t == null || t.deleted) return fail(r, "5300", "This content was deleted.");
            set = t.dislikes;
        }
        return done(r, "1".equals(toggle(set, r.user.uid)) ? "Disliked." : "Dislike removed.");
    }

    static Object forward(Req r) {
        if (r.user == null) return needLogin(r);
        Store st = r.st;
        Store.Thread src = st.threads.get(r.i("cid"));
        if (src == null || src.deleted) return fail(r, "5300", "This content was deleted.");
        for (Store.Thread t : st.threads.values())
            if (t.author == r.user.uid && t.origCid == src.cid && !t.deleted) return fail(r, "5105", "You forwarded this already.");
        Store.Thread t = new Store.Thread();
        t.cid = st.id(); t.bbsid = "49"; t.author = r.user.uid; t.origCid = src.cid; t.type = "forward";
        t.raw = src.raw; t.title = src.title; t.summary = src.summary; t.pics = new ArrayList<>(src.pics);
        t.html = "<p>Forwarded from " + Views.esc(Views.name(st, src.author)) + "</p>" + src.html;
        t.dateline = st.threadTime();
        st.threads.put(t.cid, t);
        st.notice(src.author, r.user.uid, src.cid, 0, " forwarded your thread");
        return done(r, "Forwarded to your channel.");
    }

    static Object black(Req r) {
        if (r.user == null) return needLogin(r);
        int to = r.i("touid");
        if (!r.st.users.containsKey(to)) return fail(r, "5200", "No such member.");
        if (to == r.user.uid) return fail(r, "5201", "You cannot block yourself.");
        if ("del".equals(r.s("do"))) {
            r.st.blacksOf(r.user.uid).remove(to);
            return done(r, "Removed from your black list.");
        }
        r.st.blacksOf(r.user.uid).add(to);
        r.st.followsOf(r.user.uid).remove(to);
        return done(r, "Added to your black list.");
    }
}
