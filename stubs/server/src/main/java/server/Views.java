// Stand-in for the app's forum server (not the real one): turns stored data into the JSON shapes
// the app's model classes read (envelope, badge counters, thread rows, reply rows, user info,
// follow rows), builds thread HTML from posted text, and renders the plain share pages.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Views {
    /** Status codes the missing AppUtils constants stand for (see the report / README). */
    static final String LOGIN_OK = "1000";      // AppUtils.Tier1000
    static final String LIST_OK = "1300";       // AppUtils.tier1300 / statusSuccess: last page
    static final String LIST_MORE = "1400";     // AppUtils.tier1400 / statusSuccessMore: more pages follow
    static final String SITEMAP_OK = "2200";    // AppUtils.successStatus / statusOk
    static final String STYLE_TREE = "2";       // show_style that AppUtils.isTreeType accepts
    static final int PAGE = 20;

    private Views() { }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    static String s(long n) { return String.valueOf(n); }

    /** The fields many responses share: status, msg, uid and token. */
    static Map<String, Object> env(StubServer.Req r, String status) {
        String uid = r.user == null ? "" : s(r.user.uid);
        return m("status", status, "msg", "", "ParkId", "", "ParkUidNum", uid, "ShareId", uid,
                "news_tmp_name", r.token, "user_country", "");
    }

    static Map<String, Object> fail(StubServer.Req r, String status, String msg) {
        Map<String, Object> o = env(r, status);
        o.put("msg", msg);
        return o;
    }

    static Map<String, Object> needLogin(StubServer.Req r) { return fail(r, "4300", "Please log in."); }

    static Map<String, Object> dialog(Store st, Store.User u) {
        if (u == null) return m("pm", "0", "share", "0", "reply", "0", "fans", "0", "task", "0", "ling", "0");
        return m("pm", s(st.unreadPm(u.uid)), "share", s(u.shareNote), "reply", s(u.replyNote), "fans", s(u.newFans),
                "task", "0", "ling", s(u.lingNote));
    }

    static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(t * 1000L)); }
    static String faceUrl(StubServer.Req r, int uid) { return r.base() + "/getface.php?uid=" + uid; }
    static String name(Store st, int uid) { Store.User u = st.users.get(uid); return u == null ? "" : u.name; }

    static Map<String, Object> linkInfo(Store.Board b) {
        return b == null ? m("bbsid", "", "bbsname", "", "bbsstyle", "") : m("bbsid", b.id, "bbsname", b.name, "bbsstyle", b.style);
    }

    static Map<String, Object> shareInfo(String title, String url, String pic) { return m("title", title, "url", url, "pic", pic); }

    /** A board as the app's BBSItem reads it; its id is the app's own (numeric) row id, so none is sent. */
    static Map<String, Object> bbsItem(Store.Board b) {
        return m("bbsid", b.id, "bbsname", b.name, "enable", "1", "owner", "", "order", "0", "typeid", b.group == null ? "" : b.group);
    }

    /** One row of a thread list (ThreadListItem); inline replies only for tree-style lists. */
    static Map<String, Object> threadItem(StubServer.Req r, Store.Thread t, boolean inlineReplies) {
        Store st = r.st;
        Store.Board b = st.board(t.bbsid);
        String board = b == null ? "" : b.name;
        Map<String, Object> o = m("cid", s(t.cid), "title", t.title, "dateline", s(t.dateline), "authorid", s(t.author),
                "author", name(st, t.author), "bloghome", r.base() + "/blog.php?uid=" + t.author, "likes", s(t.likes.size()),
                "src", "49".equals(t.bbsid) ? name(st, t.author) : board, "replies", s(t.all.size()), "pic", s(t.pics.size()),
                "pic_src", new ArrayList<>(t.pics), "video", "0", "content", t.summary, "video_pic", "", "dateStr", date(t.dateline),
                "bbsid", t.bbsid, "sitename", board, "show_style", b == null ? "" : b.style);
        if (inlineReplies) {
            List<Object> list = new ArrayList<>();
            for (Store.Reply root : t.roots.subList(0, Math.min(3, t.roots.size()))) {
                List<Store.Reply> sub = new ArrayList<>();
                Store.subtree(root, sub);
                for (Store.Reply x : sub) list.add(replyItem(r, x, 0));
            }
            o.put("replylist", list);
        }
        return o;
    }

    /** One reply row (ReplyItem); layerBase is subtracted from the stored depth. */
    static Map<String, Object> replyItem(StubServer.Req r, Store.Reply x, int layerBase) {
        Store st = r.st;
        Store.Thread t = st.threads.get(x.cid);
        Store.Reply up = x.uprid == 0 ? null : st.replies.get(x.uprid);
        Store.User u = st.users.get(x.uid);
        String title = t == null ? "" : t.title;
        return m("rid", s(x.rid), "nid", "", "uprid", s(x.uprid), "rootrid", s(x.rootrid), "rtitle", title,
                "uid", s(x.uid), "username", u == null ? "" : u.name, "usergrade", u == null ? "" : grade(st, u),
                "replies", s(x.children.size()), "dateline", s(x.dateline), "country_id", "", "del_status", "0",
                "likes", s(x.likes.size()), "likestop", "0", "dislike", s(x.dislikes.size()),
                "r_content", x.content, "up_content", up == null ? "" : up.content, "up_del_status", "0",
                "up_username", up == null ? "" : name(st, up.uid), "up_dateline", up == null ? "" : s(up.dateline),
                "up_uid", up == null ? "" : s(up.uid), "up_size", up == null ? "" : s(up.children.size()),
                "floor", s(x.floor), "up_floor", up == null ? "" : s(up.floor), "r_pic", x.pic,
                "cid", s(x.cid), "content", x.content, "size", s(x.children.size()), "layers", s(x.layers - layerBase),
                "subject", x.content, "tid", s(x.cid), "label", "");
    }

    static Map<String, Object> upReply(StubServer.Req r, Store.Reply x) {
        Store st = r.st;
        Store.Thread t = st.threads.get(x.cid);
        Store.Reply up = x.uprid == 0 ? null : st.replies.get(x.uprid);
        String title = t == null ? "" : t.title;
        return m("content", x.content, "dateline", s(x.dateline), "dbname", "threads", "del_status", "0",
                "floor", s(x.floor), "likes", s(x.likes.size()), "dislike", s(x.dislikes.size()), "r_content", x.content,
                "replies", s(x.children.size()), "rid", s(x.rid), "subject", title, "tid", s(x.cid), "title", title,
                "uid", s(x.uid), "up_content", up == null ? "" : up.content, "up_username", up == null ? "" : name(st, up.uid),
                "up_size", up == null ? "" : s(up.children.size()), "uprid", s(x.uprid), "rootrid", s(x.rootrid),
                "uptid", s(x.cid), "username", name(st, x.uid), "views", t == null ? "0" : s(t.views),
                "bbsid", t == null ? "" : t.bbsid, "r_pic", x.pic);
    }

    static String grade(Store st, Store.User u) {
        int posts = 0, reps = 0;
        for (Store.Thread t : st.threads.values()) if (t.author == u.uid) posts++;
        for (Store.Reply x : st.replies.values()) if (x.uid == u.uid) reps++;
        return s(1 + (posts * 2 + reps) / 10);
    }

    /** A user row of the fans/follow/black lists (FollowDB). */
    static Map<String, Object> followDb(Store st, int uid, int viewer) {
        Store.User u = st.users.get(uid);
        int posts = 0;
        for (Store.Thread t : st.threads.values()) if (t.author == uid && !t.deleted) posts++;
        long keygold = 0;
        for (Store.Invite i : st.invites) if (i.from == viewer && i.to == uid) keygold += i.gold;
        return m("uid", s(uid), "follow_id", s(uid), "username", u == null ? "" : u.name, "ttl", s(posts),
                "keygold", s(keygold), "fans", s(st.fansOf(uid).size()));
    }

    /** UserInfo of u; the lists are filled only for the user themself. */
    static Map<String, Object> userInfo(StubServer.Req r, Store.User u, boolean own) {
        Store st = r.st;
        List<Object> fans = new ArrayList<>(), fol = new ArrayList<>(), blk = new ArrayList<>();
        if (own) {
            for (int f : st.fansOf(u.uid)) fans.add(followDb(st, f, u.uid));
            for (int f : st.followsOf(u.uid)) fol.add(followDb(st, f, u.uid));
            for (int f : st.blacksOf(u.uid)) blk.add(followDb(st, f, u.uid));
        }
        int likes = 0, replies = 0;
        for (Store.Thread t : st.threads.values()) if (t.author == u.uid) { likes += t.likes.size(); replies += t.all.size(); }
        for (Store.Reply x : st.replies.values()) if (x.uid == u.uid) likes += x.likes.size();
        Store.User key = st.users.get(u.keyUid);
        Object diy = null;
        for (Store.Board b : st.boards.values()) if (b.owner == u.uid) diy = m("bbsid", b.id, "bbsname", b.name);
        return m("views", s(u.views), "black", blk, "blacks", s(st.blacksOf(u.uid).size()), "buyimsg", u.buyimsg,
                "email", own ? u.email : "", "fans", s(st.fansOf(u.uid).size()), "fanlist", fans, "follow", fol,
                "follows", s(st.followsOf(u.uid).size()), "grade", grade(st, u),
                "keyUser", key == null ? m("uid", "", "username", "") : m("uid", s(key.uid), "username", key.name),
                "sex", u.sex, "status", u.emailBound ? "1" : "2", "uid", s(u.uid), "username", u.name, "isVip", "0",
                "newfans", s(u.newFans), "likes", s(likes), "replies", s(replies),
                "diybbs", diy == null ? m("bbsid", "", "bbsname", "") : diy);
    }

    /** Gold figures shared by userhome, task and the assets screen. */
    static void goldFigures(StubServer.Req r, Store.User u, Map<String, Object> o) {
        Store st = r.st;
        long bal = st.balance(u.uid);
        long today = Store.dayStart(0), yst = Store.dayStart(1), month = Store.monthStart(0), far = Long.MAX_VALUE;
        List<Object> lines = new ArrayList<>();
        for (int i = st.ledger.size() - 1; i >= 0 && lines.size() < 20; i--) {
            Store.Ledger l = st.ledger.get(i);
            if (l.uid == u.uid) lines.add(date(l.dateline) + " " + (l.amount > 0 ? "+" : "") + l.amount + " " + l.text);
        }
        int rank = st.incomeRank(u.uid, month, far);
        o.put("goldAccount", m("money", s(bal)));
        o.put("account", s(bal));
        o.put("income_ytd", s(st.income(u.uid, yst, today)));
        o.put("gold_total", s(bal));
        o.put("usd", st.usd(bal));
        // ranking is the rank by all income so far; monthIndex the rank by this month's income.
        o.put("ranking", s(st.incomeRank(u.uid, 0, far)));
        o.put("yst_ranking", s(st.incomeRank(u.uid, yst, today)));
        o.put("monthIndex", s(rank));
        o.put("income_list", lines);
    }

    // ---- thread text ----
    private static final Pattern TAG = Pattern.compile("\\[(img|audio)\\](.*?)\\[/\\1\\]", Pattern.DOTALL);

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Builds the thread HTML from posted text with [img]/[audio] tags plus extra picture URLs. */
    static String html(String raw, List<String> extraPics, List<String> picsOut) {
        StringBuilder sb = new StringBuilder();
        Matcher mt = TAG.matcher(raw);
        int last = 0;
        while (mt.find()) {
            paragraphs(raw.substring(last, mt.start()), sb);
            String url = mt.group(2).trim();
            if (mt.group(1).equals("img")) { sb.append("<p><img src=\"").append(esc(url)).append("\"/></p>"); picsOut.add(url); }
            else sb.append("<p><audio src=\"").append(esc(url)).append("\"></audio></p>");
            last = mt.end();
        }
        paragraphs(raw.substring(last), sb);
        for (String url : extraPics) { sb.append("<p><img src=\"").append(esc(url)).append("\"/></p>"); picsOut.add(url); }
        return sb.toString();
    }

    /** Web addresses in posted text become links, as the forum shows them. */
    private static final Pattern LINK = Pattern.compile("https?://[^\\s<\"]+");

    private static void paragraphs(String text, StringBuilder sb) {
        for (String line : text.split("\r?\n"))
            if (!line.trim().isEmpty()) sb.append("<p>").append(LINK.matcher(esc(line.trim())).replaceAll("<a href=\"$0\">$0</a>")).append("</p>");
    }

    /** Plain text of posted content, without media tags. */
    static String plain(String raw) { return TAG.matcher(raw).replaceAll(" ").replaceAll("\\s+", " ").trim(); }

    // ---- share pages ----
    static String page(StubServer srv, String which, Map<String, String> p) {
        Store st = srv.store();
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        if (which.equals("view.php")) {
            Store.Thread t = st.threads.get(StubServer.parseInt(p.get("cid")));
            if (t == null || t.deleted) return null;
            sb.append(esc(t.title)).append("</title></head><body><h1>").append(esc(t.title)).append("</h1><p>")
                    .append(esc(name(st, t.author))).append(" - ").append(esc(st.boardName(t.bbsid))).append(" - ")
                    .append(date(t.dateline)).append("</p>").append(t.html);
        } else if (which.equals("bbs.php")) {
            Store.Board b = st.board(p.get("bbsid"));
            if (b == null) return null;
            sb.append(esc(b.name)).append("</title></head><body><h1>").append(esc(b.name)).append("</h1><p>").append(esc(b.intro)).append("</p><ul>");
            for (Store.Thread t : st.liveThreads())
                if (t.bbsid.equals(b.id)) sb.append("<li><a href=\"view.php?cid=").append(t.cid).append("\">").append(esc(t.title)).append("</a></li>");
            sb.append("</ul>");
        } else if (which.equals("agreement.php")) {
            sb.append("User agreement</title></head><body><h1>User agreement</h1>").append(st.agreement);
        } else {
            Store.User u = st.users.get(StubServer.parseInt(p.get("uid")));
            if (u == null) return null;
            sb.append(esc(u.name)).append("</title></head><body><h1>").append(esc(u.name)).append("</h1><ul>");
            for (Store.Thread t : st.liveThreads())
                if (t.author == u.uid) sb.append("<li><a href=\"view.php?cid=").append(t.cid).append("\">").append(esc(t.title)).append("</a></li>");
            sb.append("</ul>");
        }
        return sb.append("</body></html>").toString();
    }
}
