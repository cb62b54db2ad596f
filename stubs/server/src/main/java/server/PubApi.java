// Stand-in for the app's forum server (not the real one): the `app=pub` calls (help and gold
// texts, board brief, board likes, board ranking, invite rankings, URL check, upgrade info and
// the reports the app sends: view time, online time, feedback, crashes), the `app=my` follow
// calls and the `app=task` page.
package server;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer.Handler;
import server.StubServer.Req;

import static server.Views.env;
import static server.Views.fail;
import static server.Views.m;
import static server.Views.needLogin;
import static server.Views.s;

final class PubApi {
    private PubApi() { }

    static void register(Map<String, Handler> h) {
        h.put("pub/goldistr", r -> texts(r, r.st.goldRules));
        h.put("pub/helpinfo", r -> texts(r, r.st.help));
        h.put("pub/viewtime", PubApi::viewTime);
        h.put("pub/bbstop", PubApi::bbsTop);
        h.put("pub/showbbs", PubApi::showBbs);
        h.put("pub/bbslike", PubApi::bbsLike);
        h.put("pub/getbbslike", PubApi::getBbsLike);
        h.put("pub/parseurl", PubApi::parseUrl);
        h.put("pub/iscn", r -> m("status", "2200", "iscn", "0"));
        h.put("pub/feedback", PubApi::feedback);
        h.put("pub/inviteinfo", PubApi::inviteInfo);
        h.put("pub/invitetop", PubApi::inviteTop);
        h.put("pub/getupgrade", PubApi::upgrade);
        h.put("pub/apponline", PubApi::appOnline);
        h.put("pub/bug", PubApi::bug);
        h.put("my/dofollow", PubApi::follow);
        h.put("my/myfollows", PubApi::myFollows);
        h.put("task/", PubApi::task);
    }

    private static Map<String, Object> ok(Req r, String msg) {
        Map<String, Object> o = env(r, "2200");
        o.put("msg", msg);
        return o;
    }

    static Object texts(Req r, List<Map<String, Object>> list) {
        Map<String, Object> o = env(r, "2200");
        o.put("info", list);
        return o;
    }

    private static Map<String, String> record(Req r, String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("uid", s(r.uid()));
        m.put("time", s(Store.now()));
        m.put("device", r.headers.getOrDefault("devices_id", ""));
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], r.s(kv[i + 1]));
        return m;
    }

    // ---- reports ----
    static Object viewTime(Req r) {
        Store.Thread t = r.st.threads.get(r.i("cid"));
        if (t != null) t.viewSeconds += Math.max(0, r.l("viewtime"));
        r.st.viewTimes.add(record(r, "cid", "cid", "viewtime", "viewtime", "from", "from"));
        return ok(r, "");
    }

    static Object feedback(Req r) {
        r.st.feedback.add(record(r, "cid", "cid", "rid", "rid", "content", "content"));
        return ok(r, "Thank you for your feedback.");
    }

    static Object appOnline(Req r) {
        r.st.online.add(record(r, "start", "start", "end", "end", "os", "os"));
        return ok(r, "");
    }

    static Object bug(Req r) {
        r.st.bugs.add(record(r, "os", "os", "info", "info"));
        return ok(r, "");
    }

    static Object upgrade(Req r) {
        List<String> boards = new ArrayList<>();
        for (String id : r.st.defaultLink) boards.add(id + "|" + r.st.boardName(id));
        return m("status", "2200", "android", m("version", r.srv.appVersion(), "url", r.srv.appUrl()), "index_bbs", boards);
    }

    // ---- boards ----
    static Object showBbs(Req r) {
        Store st = r.st;
        Store.Board b = st.board(r.s("bbsid"));
        if (b == null) return fail(r, "5100", "No such board.");
        List<Object> managers = new ArrayList<>();
        for (int uid : b.managers) managers.add(m("uid", s(uid), "username", Views.name(st, uid)));
        Integer like = st.boardLikes.computeIfAbsent(b.id, k -> new LinkedHashMap<>()).get(r.uid());
        Map<String, Object> o = env(r, "2200");
        o.put("info", m("account", s(st.boardStock(b.id, 0, Long.MAX_VALUE)), "info", b.intro, "manager", managers, "name", b.name));
        o.put("shareInfo", Views.shareInfo(b.name, r.base() + "/bbs.php?bbsid=" + b.id, ""));
        o.put("ext", b.ext);
        o.put("isFollow", like == null ? "0" : s(like));
        return o;
    }

    static Object bbsLike(Req r) {
        if (r.user == null) return needLogin(r);
        Store.Board b = r.st.board(r.s("bbsid"));
        if (b == null) return fail(r, "5100", "No such board.");
        Map<Integer, Integer> likes = r.st.boardLikes.computeIfAbsent(b.id, k -> new LinkedHashMap<>());
        int v = r.i("val");
        if (v == 0) likes.remove(r.user.uid);
        else likes.put(r.user.uid, v > 0 ? 1 : -1);
        return ok(r, "");
    }

    static Object getBbsLike(Req r) {
        if (r.user == null) return needLogin(r);
        List<Object> like = new ArrayList<>(), dislike = new ArrayList<>();
        for (Store.Board b : r.st.boards.values()) {
            Map<Integer, Integer> likes = r.st.boardLikes.get(b.id);
            Integer v = likes == null ? null : likes.get(r.user.uid);
            if (v == null) continue;
            (v > 0 ? like : dislike).add(m("bbsid", b.id, "sitaname", b.name));
        }
        Map<String, Object> o = env(r, "2202");
        o.put("like", like);
        o.put("dislike", dislike);
        return o;
    }

    private static List<Object> boardRanking(Store st, long from, long to) {
        List<Object[]> rows = new ArrayList<>();
        for (Store.Board b : st.boards.values()) {
            if (b.hidden) continue;
            long score = 0;
            for (Store.Thread t : st.threads.values()) {
                if (!t.bbsid.equals(b.id) || t.deleted) continue;
                if (t.dateline >= from && t.dateline < to) score++;
                for (Store.Reply x : t.all) if (x.dateline >= from && x.dateline < to) score++;
            }
            long money = st.boardStock(b.id, from, to);
            if (score > 0 || money > 0) rows.add(new Object[]{b, money, score});
        }
        rows.sort((a, b) -> (long) a[1] != (long) b[1] ? Long.compare((long) b[1], (long) a[1]) : Long.compare((long) b[2], (long) a[2]));
        List<Object> out = new ArrayList<>();
        for (Object[] row : rows) {
            Store.Board b = (Store.Board) row[0];
            out.add(m("bbsid", b.id, "mmoney", s((long) row[1]), "score", s((long) row[2]), "sitename", b.name));
        }
        return out;
    }

    static Object bbsTop(Req r) {
        Map<String, Object> o = env(r, "2200");
        o.put("this", boardRanking(r.st, Store.monthStart(0), Long.MAX_VALUE));
        o.put("last", boardRanking(r.st, Store.monthStart(1), Store.monthStart(0)));
        return o;
    }

    // ---- URLs ----
    static Object parseUrl(Req r) {
        String url = r.s("url").trim();
        String target = null, action = "";
        try {
            URI u = new URI(url);
            String host = u.getHost() == null ? "" : u.getHost();
            boolean ours = (host.equals("127.0.0.1") || host.equals("localhost")) && u.getPort() == r.srv.port();
            if (ours) {
                Map<String, String> q = new LinkedHashMap<>();
                StubServer.parseUrlEncoded(u.getRawQuery() == null ? "" : u.getRawQuery(), q);
                String path = u.getPath() == null ? "" : u.getPath();
                int cid = StubServer.parseInt(q.get("cid"));
                Store.Thread t = r.st.threads.get(cid);
                boolean viewCall = path.endsWith("/index.php") && "view".equals(q.get("act"));
                if ((path.endsWith("/view.php") || viewCall) && t != null && !t.deleted) {
                    action = "view";
                    target = "parkview://index/view?act=view&cid=" + cid;
                } else if ((path.endsWith("/bbs.php") || (path.endsWith("/index.php") && "bbslist".equals(q.get("act"))))
                        && r.st.board(q.get("bbsid")) != null) {
                    action = "bbs";
                    target = "parkview://bbs?bbsid=" + q.get("bbsid");
                } else if (path.endsWith("/blog.php") && r.st.users.containsKey(StubServer.parseInt(q.get("uid")))) {
                    action = "blog";
                    target = "parkview://channel?uid=" + q.get("uid");
                }
            }
        } catch (Exception e) {
            target = null;
        }
        if (target == null) return m("status", "4404", "action", "", "url", url);
        return m("status", "2000", "action", action, "url", target);
    }

    // ---- invites ----
    private static List<Object> inviteRanking(Store st, long from, long to) {
        Map<Integer, Long> income = new LinkedHashMap<>();
        for (Store.Invite i : st.invites) if (i.dateline >= from && i.dateline < to) income.merge(i.to, (long) i.gold, Long::sum);
        List<Map.Entry<Integer, Long>> rows = new ArrayList<>(income.entrySet());
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : rows.subList(0, Math.min(Views.PAGE, rows.size())))
            out.add(m("income", s(e.getValue()), "uid", s(e.getKey()), "username", Views.name(st, e.getKey())));
        return out;
    }

    static Object inviteInfo(Req r) {
        long from = Store.dayStart(0);
        List<Object> list = inviteRanking(r.st, from, Long.MAX_VALUE);
        long mine = 0;
        for (Store.Invite i : r.st.invites) if (i.to == r.uid() && i.dateline >= from) mine += i.gold;
        int rank = 0;
        for (int i = 0; i < list.size(); i++) if (s(r.uid()).equals(((Map<?, ?>) list.get(i)).get("uid"))) rank = i + 1;
        Map<String, Object> o = env(r, "2200");
        o.put("list", list);
        o.put("total", s(mine));
        o.put("rank", s(rank));
        return o;
    }

    static Object inviteTop(Req r) {
        Map<String, Object> o = env(r, "2200");
        o.put("month_top", inviteRanking(r.st, Store.monthStart(0), Long.MAX_VALUE));
        o.put("last_month_top", inviteRanking(r.st, Store.monthStart(1), Store.monthStart(0)));
        return o;
    }

    // ---- follows ----
    static Object follow(Req r) {
        if (r.user == null) return needLogin(r);
        int to = r.i("touid");
        if (!r.st.users.containsKey(to)) return fail(r, "5200", "No such member.");
        if (to == r.user.uid) return fail(r, "5201", "You cannot follow yourself.");
        if ("del".equals(r.s("do"))) {
            r.st.followsOf(r.user.uid).remove(to);
            return ok(r, "Unfollowed.");
        }
        r.st.follow(r.user, to);
        return ok(r, "Followed.");
    }

    static Object myFollows(Req r) {
        if (r.user == null) return needLogin(r);
        int n = 0;
        for (String id : r.s("uids").split(",")) {
            int uid = StubServer.parseInt(id);
            if (uid != r.user.uid && r.st.users.containsKey(uid) && r.st.follow(r.user, uid)) n++;
        }
        return ok(r, n + " members followed.");
    }

    // ---- task page ----
    static Object task(Req r) {
        if (r.user == null) return needLogin(r);
        Map<String, Object> o = env(r, "2202");
        Views.goldFigures(r, r.user, o);
        List<Object> ext = new ArrayList<>();
        for (Map<String, Object> rule : r.st.goldRules) ext.add(m("logo", "", "title", rule.get("title"), "content", rule.get("content")));
        o.put("info", m("title1", "My gold", "content1", o.get("account"), "title2", "Income yesterday",
                "content2", o.get("income_ytd"), "content3", "Rank this month: " + o.get("monthIndex")));
        o.put("ext", ext);
        Map<String, Object> info = Views.userInfo(r, r.user, true);
        o.put("user_info", info);
        o.put("userInfo", info);
        o.put("dialog", Views.dialog(r.st, r.user));
        r.user.lingNote = 0;
        return o;
    }
}
