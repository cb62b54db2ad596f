// Stand-in for the app's forum server (not the real one): the `app=home` calls of a logged-in
// member - private messages, avatar, settings, e-mail, gifts and the gold they move, the gift log,
// daily top, board requests, invites, key user, polls, lucky draws, the donation fund, badge
// clearing and the reply / share activity lists.
package server;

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

final class HomeApi {
    private HomeApi() { }

    static void register(Map<String, Handler> h) {
        h.put("home/chatlist", HomeApi::chatList);
        h.put("home/chatlog", HomeApi::chatLog);
        h.put("home/chatnew", HomeApi::chatNew);
        h.put("home/msgdel", HomeApi::msgDel);
        h.put("home/changeface", HomeApi::changeFace);
        h.put("home/userconfig", HomeApi::userConfig);
        h.put("home/bindmail", HomeApi::bindMail);
        h.put("home/getgift", HomeApi::getGift);
        h.put("home/showgift", HomeApi::showGift);
        h.put("home/dogift", HomeApi::doGift);
        h.put("home/giftlog", HomeApi::giftLog);
        h.put("home/daytop", HomeApi::dayTop);
        h.put("home/bbsdiy", HomeApi::bbsDiy);
        h.put("home/doinvite", HomeApi::doInvite);
        h.put("home/getshareuser", HomeApi::shareUsers);
        h.put("home/dokeyuser", HomeApi::keyUser);
        h.put("home/delkey", HomeApi::delKey);
        h.put("home/getvote", HomeApi::getVote);
        h.put("home/dovote", HomeApi::doVote);
        h.put("home/getlucky", HomeApi::getLucky);
        h.put("home/dolucky", HomeApi::doLucky);
        h.put("home/account", HomeApi::account);
        h.put("home/giftdonate", HomeApi::donate);
        h.put("home/cleandialog", HomeApi::cleanDialog);
        h.put("home/action", HomeApi::action);
    }

    static int pageNo(Req r) { return Math.max(1, r.i("p")); }

    static <T> List<T> page(List<T> all, int p) {
        int from = Math.min(all.size(), (p - 1) * Views.PAGE);
        return all.subList(from, Math.min(all.size(), from + Views.PAGE));
    }

    private static Map<String, Object> done(Req r, String status, String msg) {
        Map<String, Object> o = env(r, status);
        o.put("msg", msg);
        return o;
    }

    // ---- private messages ----
    private static Map<String, Object> msgRow(Req r, Store.Msg x, int peer) {
        return m("content", x.content, "dateline", s(x.dateline), "mid", s(x.mid), "toface", Views.faceUrl(r, peer),
                "to_uid", s(peer), "from_uid", s(x.from), "isself", x.from == r.user.uid ? "1" : "0",
                "tousername", Views.name(r.st, peer));
    }

    private static boolean visible(Store.Msg x, int uid) {
        return (x.from == uid && !x.delFrom) || (x.to == uid && !x.delTo);
    }

    private static Map<String, Object> chatResult(Req r, List<Object> rows, int p) {
        return m("status", "2200", "msglist", rows, "p", s(p), "nextp", s(p + 1), "uid", s(r.user.uid));
    }

    static Object chatList(Req r) {
        if (r.user == null) return needLogin(r);
        Map<Integer, Store.Msg> last = new LinkedHashMap<>();
        for (int i = r.st.msgs.size() - 1; i >= 0; i--) {
            Store.Msg x = r.st.msgs.get(i);
            if (!visible(x, r.user.uid)) continue;
            int peer = x.from == r.user.uid ? x.to : x.from;
            if (!last.containsKey(peer)) last.put(peer, x);
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, Store.Msg> e : last.entrySet()) rows.add(msgRow(r, e.getValue(), e.getKey()));
        int p = pageNo(r);
        return chatResult(r, new ArrayList<>(page(rows, p)), p);
    }

    static Object chatLog(Req r) {
        if (r.user == null) return needLogin(r);
        int peer = r.i("uid");
        List<Object> rows = new ArrayList<>();
        for (int i = r.st.msgs.size() - 1; i >= 0; i--) {
            Store.Msg x = r.st.msgs.get(i);
            boolean between = (x.from == r.user.uid && x.to == peer) || (x.from == peer && x.to == r.user.uid);
            if (!between || !visible(x, r.user.uid)) continue;
            if (x.to == r.user.uid) x.read = true;
            rows.add(msgRow(r, x, peer));
        }
        int p = pageNo(r);
        return chatResult(r, new ArrayList<>(page(rows, p)), p);
    }

    static Object chatNew(Req r) {
        if (r.user == null) return needLogin(r);
        Store.User to = r.st.userByName(r.s("username"));
        if (to == null) return fail(r, "5200", "No such member.");
        if (to.uid == r.user.uid) return fail(r, "5201", "You cannot message yourself.");
        String content = r.s("content").trim();
        if (content.isEmpty()) return fail(r, "4701", "The message is empty.");
        if ("1".equals(to.buyimsg)) return fail(r, "5202", "This member does not accept messages.");
        if (r.st.isBlocked(to.uid, r.user.uid)) return fail(r, "5203", "This member does not accept your messages.");
        Store.Msg x = new Store.Msg();
        x.mid = r.st.id(); x.from = r.user.uid; x.to = to.uid; x.content = content; x.dateline = Store.now();
        r.st.msgs.add(x);
        Map<String, Object> o = done(r, "2200", "Sent.");
        o.put("mid", s(x.mid));
        return o;
    }

    static Object msgDel(Req r) {
        if (r.user == null) return needLogin(r);
        Store.Msg x = null;
        for (Store.Msg y : r.st.msgs) if (y.mid == r.i("mid")) x = y;
        if (x == null || !visible(x, r.user.uid)) return fail(r, "5300", "No such message.");
        if ("1".equals(r.s("recall"))) {
            if (x.from != r.user.uid) return fail(r, "5002", "Only your own messages can be recalled.");
            if (Store.now() - x.dateline > Store.RECALL_SECONDS) return fail(r, "5001", "It is too late to recall this message.");
            x.delFrom = true; x.delTo = true;
            return done(r, "2200", "Message recalled.");
        }
        if (x.from == r.user.uid) x.delFrom = true;
        if (x.to == r.user.uid) x.delTo = true;
        return done(r, "2200", "Message deleted.");
    }

    // ---- profile ----
    static Object changeFace(Req r) {
        if (r.user == null) return needLogin(r);
        StubServer.FilePart f = r.files.get("imagefile");
        if (f == null || f.data.length == 0) return m("status", "5600", "msg", "No picture was sent.", "url", "", "file_name", "");
        r.user.face = f.data;
        String name = f.filename == null ? "" : f.filename.toLowerCase();
        r.user.faceType = StubServer.typeOf(name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpg", f.type);
        return m("status", "2200", "msg", "", "url", Views.faceUrl(r, r.user.uid), "file_name", f.filename == null ? "" : f.filename);
    }

    private static boolean emailOk(String e) { return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    static Object userConfig(Req r) {
        if (r.user == null) return needLogin(r);
        Store.User u = r.user;
        if (r.p.containsKey("pwdold") || r.p.containsKey("password1")) {
            if (!r.st.checkPassword(u, r.s("pwdold"))) return fail(r, "5316", "The old password is wrong.");
            if (!r.s("password1").equals(r.s("password2"))) return fail(r, "5317", "The new passwords differ.");
            if (r.s("password1").length() < 5) return fail(r, "5315", "The password needs at least 5 characters.");
            r.st.setPassword(u, r.s("password1"));
            return done(r, "2001", "Password changed.");
        }
        if (r.p.containsKey("email")) {
            String e = r.s("email").trim();
            if (!emailOk(e)) return fail(r, "5318", "This is not an e-mail address.");
            u.email = e; u.emailBound = true;
            return done(r, "2001", "E-mail saved.");
        }
        if (r.p.containsKey("sex")) { u.sex = r.s("sex").trim(); return done(r, "2001", "Saved."); }
        if (r.p.containsKey("buyimsg")) { u.buyimsg = "1".equals(r.s("buyimsg").trim()) ? "1" : "0"; return done(r, "2001", "Saved."); }
        return fail(r, "5000", "Nothing to change.");
    }

    static Object bindMail(Req r) {
        if (r.user == null) return needLogin(r);
        String e = r.s("email").trim();
        if (!emailOk(e)) return fail(r, "5318", "This is not an e-mail address.");
        for (Store.User o : r.st.users.values())
            if (o != r.user && o.email.equalsIgnoreCase(e)) return fail(r, "5319", "This e-mail address is in use.");
        r.user.email = e; r.user.emailBound = true;
        return done(r, "2200", "E-mail bound.");
    }

    // ---- gifts and gold ----
    private static Map<String, Object> giftRow(Req r, Store.Gift g, long cnt) {
        return m("gift_id", g.id, "lname", g.lname, "pic", r.base() + "/static/gift/" + g.id + ".png", "price", s(g.price),
                "sname", g.sname, "cnt", s(cnt));
    }

    /** Who a gift for (cid, uid, rid) goes to; 0 = the community fund. */
    private static int target(Req r) {
        int to = r.i("uid");
        Store.Reply x = r.st.replies.get(r.i("rid"));
        if (to == 0 && x != null && x.cid == r.i("cid")) to = x.uid;
        Store.Thread t = r.st.threads.get(r.i("cid"));
        if (to == 0 && t != null) to = t.author;
        return to;
    }

    /** Gifts received by `to`, counted per gift, for one thread/reply when given. */
    private static List<Object> received(Req r, int to, int cid, int rid) {
        Map<String, Long> counts = new LinkedHashMap<>();
        for (Store.GiftTx g : r.st.giftTxs)
            if (g.to == to && (cid == 0 || g.cid == cid) && (rid == 0 || g.rid == rid)) counts.merge(g.giftId, 1L, Long::sum);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : counts.entrySet()) {
            Store.Gift g = r.st.gifts.get(e.getKey());
            if (g != null) out.add(giftRow(r, g, e.getValue()));
        }
        return out;
    }

    private static int giftRid(Req r) {
        Store.Reply x = r.st.replies.get(r.i("rid"));
        return x != null && x.cid == r.i("cid") ? x.rid : 0;
    }

    private static Map<String, Object> giftEnv(Req r, int to, List<Object> gifts) {
        Map<String, Object> o = env(r, "2200");
        o.put("from_name", r.user == null ? "" : r.user.name);
        o.put("to_name", to == 0 ? "Community fund" : Views.name(r.st, to));
        o.put("gold_account", r.user == null ? "0" : s(r.st.balance(r.user.uid)));
        o.put("gift_list", gifts);
        o.put("gift_type", new ArrayList<>(r.st.giftTypes));
        return o;
    }

    static Object getGift(Req r) {
        int to = target(r);
        return giftEnv(r, to, received(r, to, r.i("cid"), giftRid(r)));
    }

    static Object showGift(Req r) {
        if (r.user == null) return giftFail(needLogin(r));
        String type = r.s("gift_type").trim();
        List<Object> list = new ArrayList<>();
        for (Store.Gift g : r.st.gifts.values()) if (type.isEmpty() || type.equals(g.type)) list.add(giftRow(r, g, 0));
        return giftEnv(r, target(r), list);
    }

    /** Failures of the gift calls still carry the (non-null) gift list field. */
    private static Map<String, Object> giftFail(Map<String, Object> o) {
        o.put("gift_list", new ArrayList<>());
        return o;
    }

    static Object doGift(Req r) {
        if (r.user == null) return giftFail(needLogin(r));
        Store st = r.st;
        Store.Gift g = st.gifts.get(r.s("gift_id"));
        if (g == null) return giftFail(fail(r, "5404", "No such gift."));
        int to = target(r);
        if (to == r.user.uid) return giftFail(fail(r, "5403", "You cannot send yourself a gift."));
        if (to != 0 && !st.users.containsKey(to)) return giftFail(fail(r, "5200", "No such member."));
        if (st.balance(r.user.uid) < g.price) return giftFail(fail(r, "5401", "Not enough gold."));
        if (st.spentToday(r.user.uid) + g.price > st.goldRule("dailySpend")) return giftFail(fail(r, "5402", "You reached today's spending limit."));
        Store.Thread t = st.threads.get(r.i("cid"));
        Store.GiftTx tx = new Store.GiftTx();
        tx.id = st.id(); tx.from = r.user.uid; tx.to = to; tx.giftId = g.id; tx.cid = r.i("cid"); tx.rid = giftRid(r);
        tx.price = g.price; tx.dateline = Store.now();
        tx.bbsid = !r.s("bbsid").isEmpty() ? r.s("bbsid") : t == null ? "" : t.bbsid;
        st.giftTxs.add(tx);
        String toName = to == 0 ? "Community fund" : Views.name(st, to);
        st.addLedger(r.user.uid, to, -g.price, "gift", "Gift " + g.sname + " to " + toName);
        if (to != 0) st.addLedger(to, r.user.uid, g.price, "gift", "Gift " + g.sname + " from " + r.user.name);
        long spent = st.spentToday(r.user.uid);
        Map<String, Object> o = done(r, "2100", "Gift sent.");
        o.put("toUserName", toName);
        o.put("account", s(st.balance(r.user.uid)));
        o.put("todayspend", s(spent));
        o.put("restspend", s(Math.max(0, st.goldRule("dailySpend") - spent)));
        o.put("gift_list", received(r, to, tx.cid, tx.rid));
        return o;
    }

    static Object giftLog(Req r) {
        if (r.user == null) return needLogin(r);
        List<Object> rows = new ArrayList<>();
        for (int i = r.st.giftTxs.size() - 1; i >= 0; i--) {
            Store.GiftTx g = r.st.giftTxs.get(i);
            if (g.from != r.user.uid && g.to != r.user.uid) continue;
            Store.Gift gift = r.st.gifts.get(g.giftId);
            rows.add(m("dateline", s(g.dateline), "gift_id", g.giftId, "gift_name", gift == null ? "" : gift.sname,
                    "ismy", g.to == r.user.uid ? "1" : "0", "tousername", g.to == 0 ? "Community fund" : Views.name(r.st, g.to),
                    "uid", s(g.from), "username", Views.name(r.st, g.from)));
        }
        int p = pageNo(r);
        return m("status", "2200", "list", new ArrayList<>(page(rows, p)), "p", s(p), "nextp", s(p + 1));
    }

    static Object dayTop(Req r) {
        Store st = r.st;
        long from = Store.dayStart(0), to = Long.MAX_VALUE;
        List<Store.User> earners = new ArrayList<>();
        for (Store.User u : st.users.values()) if (st.income(u.uid, from, to) > 0) earners.add(u);
        earners.sort((a, b) -> Long.compare(st.income(b.uid, from, to), st.income(a.uid, from, to)));
        List<Object> rows = new ArrayList<>();
        for (Store.User u : earners.subList(0, Math.min(Views.PAGE, earners.size()))) {
            int gifts = 0;
            for (Store.GiftTx g : st.giftTxs) if (g.to == u.uid && g.dateline >= from) gifts++;
            rows.add(m("info", gifts + " gifts today", "money", s(st.income(u.uid, from, to)), "ranking", s(rows.size() + 1),
                    "uid", s(u.uid), "username", u.name));
        }
        Map<String, Object> o = env(r, "2200");
        o.put("list", rows);
        return o;
    }

    // ---- board requests ----
    static Object bbsDiy(Req r) {
        if (r.user == null) return needLogin(r);
        Store st = r.st;
        long bal = st.balance(r.user.uid);
        int min = st.goldRule("diyMin");
        if ("1".equals(r.s("getbbsdiy"))) {
            List<String> titles = new ArrayList<>();
            for (Store.Group g : st.groups) if (!g.title.equals(st.diyGroupTitle)) titles.add(g.title);
            Map<String, Object> o = env(r, "2200");
            o.put("account", s(bal));
            o.put("info", "A member board needs at least " + min + " gold. You have " + bal + " gold.");
            o.put("title", titles);
            return o;
        }
        if (bal < min) return fail(r, "5401", "A member board needs at least " + min + " gold.");
        for (Store.BoardRequest q : st.boardRequests)
            if (q.uid == r.user.uid && "pending".equals(q.state)) return fail(r, "5301", "Your earlier request is still being reviewed.");
        if (r.s("title").trim().isEmpty() || r.s("data").trim().isEmpty()) return fail(r, "4701", "Choose a type and describe the board.");
        Store.BoardRequest q = new Store.BoardRequest();
        q.id = st.id(); q.uid = r.user.uid; q.title = r.s("title").trim(); q.sex = r.s("sex").trim(); q.data = r.s("data").trim();
        q.dateline = Store.now();
        st.boardRequests.add(q);
        return done(r, "2200", "Request submitted; it will be reviewed.");
    }

    // ---- invites and key user ----
    static Object doInvite(Req r) {
        if (r.user == null) return needLogin(r);
        Store st = r.st;
        int per = r.i("per_gold");
        if (per < 1) return fail(r, "5405", "Give at least 1 gold per member.");
        List<Store.User> to = new ArrayList<>();
        for (String id : r.s("uids").split("_")) {
            Store.User u = st.users.get(StubServer.parseInt(id));
            if (u != null && u != r.user && !to.contains(u)) to.add(u);
        }
        if (to.isEmpty()) return fail(r, "5406", "Choose the members to invite.");
        long total = (long) per * to.size();
        if (st.balance(r.user.uid) < total) return fail(r, "5401", "Not enough gold.");
        if (st.spentToday(r.user.uid) + total > st.goldRule("dailySpend")) return fail(r, "5402", "You reached today's spending limit.");
        Store.Thread t = st.threads.get(r.i("cid"));
        String subject = !r.s("subject").isEmpty() ? r.s("subject") : t == null ? "" : t.title;
        for (Store.User u : to) {
            Store.Invite in = new Store.Invite();
            in.id = st.id(); in.from = r.user.uid; in.to = u.uid; in.cid = r.i("cid"); in.gold = per; in.dateline = Store.now();
            in.subject = subject;
            st.invites.add(in);
            st.addLedger(r.user.uid, u.uid, -per, "invite", "Invite " + u.name + " to \"" + subject + "\"");
            st.addLedger(u.uid, r.user.uid, per, "invite", "Invite from " + r.user.name + " to \"" + subject + "\"");
            st.notice(u.uid, r.user.uid, in.cid, 0, " invited you (+" + per + " gold)");
        }
        return done(r, "2200", "Invited " + to.size() + " members.");
    }

    static Object shareUsers(Req r) {
        if (r.user == null) return needLogin(r);
        List<Object> users = new ArrayList<>();
        for (int f : r.st.fansOf(r.user.uid))
            users.add(m("face", Views.faceUrl(r, f), "uid", s(f), "username", Views.name(r.st, f), "iskey", f == r.user.keyUid));
        Map<String, Object> o = env(r, "2200");
        o.put("user", users);
        return o;
    }

    static Object keyUser(Req r) {
        if (r.user == null) return needLogin(r);
        int to = r.i("touid");
        if (r.user.keyUid == to && to != 0) { r.user.keyUid = 0; return done(r, "2202", "Key user removed."); }
        // The app picks the key user in the follow tab: a followed member or a fan.
        if (!r.st.fansOf(r.user.uid).contains(to) && !r.st.followsOf(r.user.uid).contains(to)) return fail(r, "4402", "Only a member you follow or a fan can be your key user.");
        r.user.keyUid = to;
        return done(r, "2202", "Key user set.");
    }

    static Object delKey(Req r) {
        if (r.user == null) return needLogin(r);
        r.user.keyUid = 0;
        return done(r, "2200", "Key user removed.");
    }

    // ---- polls and lucky draws ----
    static Object getVote(Req r) {
        Store.Poll p = r.st.polls.get(r.i("cid"));
        if (p == null) return m("status", "5500", "title", "", "list", new ArrayList<>(), "v_id", "", "is_over", "0", "btn_title", "");
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= p.options.size(); i++) {
            int n = 0;
            for (int v : p.votes.values()) if (v == i) n++;
            list.add(m("index", s(i), "label", p.options.get(i - 1), "result", s(n), "val", s(i)));
        }
        return m("status", "2200", "title", p.title, "list", list, "v_id", s(p.vid),
                "is_over", p.votes.containsKey(r.uid()) ? "1" : "0", "btn_title", "Vote");
    }

    static Object doVote(Req r) {
        if (r.user == null) return needLogin(r);
        Store.Poll p = r.st.polls.get(r.i("cid"));
        if (p == null || p.vid != r.i("v_id")) return fail(r, "5500", "No such poll.");
        int v = r.i("val");
        if (v < 1 || v > p.options.size()) return fail(r, "5602", "No such option.");
        if (p.votes.containsKey(r.user.uid)) return fail(r, "5601", "You voted already.");
        p.votes.put(r.user.uid, v);
        return done(r, "2200", "Thanks for voting.");
    }

    static Object getLucky(Req r) {
        Store.Lucky l = r.st.luckies.get(r.i("cid"));
        if (l == null) return m("status", "5500", "lucky", m("pic", "", "status", "0", "l_id", "", "msg", ""));
        boolean open = l.winners.size() < l.count;
        Integer won = l.winners.get(r.uid());
        String msg = won != null ? "You won " + won + " gold." : open ? (l.count - l.winners.size()) + " of " + l.count + " prizes left."
                : "The draw is over.";
        return m("status", "2200", "lucky", m("pic", r.base() + "/static/lucky.png", "status", open ? "1" : "0", "l_id", s(l.lid), "msg", msg));
    }

    static Object doLucky(Req r) {
        if (r.user == null) return needLogin(r);
        Store.Lucky l = r.st.luckies.get(r.i("cid"));
        if (l == null || l.lid != r.i("l_id")) return fail(r, "5500", "No such lucky draw.");
        if (l.owner == r.user.uid) return fail(r, "5502", "You set up this draw.");
        if (l.winners.containsKey(r.user.uid)) return fail(r, "5503", "You already took part.");
        if (l.winners.size() >= l.count) return fail(r, "5504", "The draw is over.");
        int share = l.pool / l.count;
        int prize = l.winners.size() == l.count - 1 ? l.pool - share * (l.count - 1) : share;
        l.winners.put(r.user.uid, prize);
        r.st.addLedger(r.user.uid, l.owner, prize, "lucky", "Lucky draw of " + Views.name(r.st, l.owner));
        return done(r, "2200", "You won " + prize + " gold.");
    }

    // ---- kindness pages ----
    private static Map<String, Object> kindness(Req r, int to, String cid, String text) {
        Store st = r.st;
        List<Object> log = new ArrayList<>();
        Map<Integer, Long> givers = new LinkedHashMap<>();
        long total = 0;
        for (int i = st.giftTxs.size() - 1; i >= 0; i--) {
            Store.GiftTx g = st.giftTxs.get(i);
            if (g.to != to) continue;
            total += g.price;
            givers.merge(g.from, (long) g.price, Long::sum);
            Store.Gift gift = st.gifts.get(g.giftId);
            if (log.size() < Views.PAGE)
                log.add(m("dateline", s(g.dateline), "gift_id", g.giftId, "gift_name", gift == null ? "" : gift.sname,
                        "gift_price", s(g.price), "username", Views.name(st, g.from)));
        }
        List<Map.Entry<Integer, Long>> top = new ArrayList<>(givers.entrySet());
        top.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> toplist = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : top.subList(0, Math.min(10, top.size())))
            toplist.add(m("gold", s(e.getValue()), "uid", s(e.getKey()), "username", Views.name(st, e.getKey())));
        long account = to == 0 ? total : st.balance(to);
        Map<String, Object> o = env(r, "2200");
        o.put("account", s(account));
        o.put("dollar", st.usd(account));
        o.put("gift", m("cid", cid));
        o.put("loglist", log);
        o.put("toplist", toplist);
        o.put("text", text);
        return o;
    }

    static Object account(Req r) {
        if (r.user == null) return needLogin(r);
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> rule : r.st.goldRules) text.append("<h3>").append(Views.esc("" + rule.get("title"))).append("</h3>").append(rule.get("content"));
        Map<String, Object> o = kindness(r, r.user.uid, "", text.toString());
        Views.goldFigures(r, r.user, o);
        o.put("account", s(r.st.balance(r.user.uid)));
        return o;
    }

    static Object donate(Req r) { return kindness(r, 0, "0", r.st.donateText); }

    // ---- badges and activity ----
    static Object cleanDialog(Req r) {
        if (r.user == null) return needLogin(r);
        switch (r.s("type").trim()) {
            case "1": for (Store.Msg x : r.st.msgs) if (x.to == r.user.uid) x.read = true; break;
            case "2": r.user.replyNote = 0; break;
            case "4": r.user.shareNote = 0; break;
            case "5": r.user.newFans = 0; break;
            case "7": r.user.lingNote = 0; break;
            default: break;
        }
        Map<String, Object> o = done(r, "2200", "");
        o.put("month_top", new ArrayList<>());
        o.put("last_month_top", new ArrayList<>());
        return o;
    }

    /** type 2 = replies to me, 3 = my replies, 4 = shares, invites and mentions of me. */
    static Object action(Req r) {
        if (r.user == null) return needLogin(r);
        Store st = r.st;
        String type = r.s("type").trim();
        int p = pageNo(r), me = r.user.uid;
        List<Object> rows = new ArrayList<>();
        if (type.equals("2") || type.equals("3")) {
            List<Store.Reply> all = new ArrayList<>(st.replies.values());
            all.sort((a, b) -> b.rid - a.rid);
            for (Store.Reply x : all) {
                Store.Thread t = st.threads.get(x.cid);
                if (t == null || t.deleted) continue;
                Store.Reply up = st.replies.get(x.uprid);
                int target = up == null ? t.author : up.uid;
                boolean hit = type.equals("2") ? target == me && x.uid != me : x.uid == me;
                if (hit) {
                    Map<String, Object> row = Views.replyItem(r, x, 0);
                    if (up == null) { row.put("up_username", Views.name(st, t.author)); row.put("up_content", t.title); }
                    rows.add(row);
                }
            }
            if (type.equals("2") && p == 1) r.user.replyNote = 0;
        } else if (type.equals("4")) {
            for (int i = st.notices.size() - 1; i >= 0; i--) {
                Store.Notice n = st.notices.get(i);
                if (n.uid != me) continue;
                Store.Thread t = st.threads.get(n.cid);
                rows.add(m("cid", s(n.cid), "rid", s(n.rid), "uid", s(n.from), "username", Views.name(st, n.from),
                        "up_username", r.user.name, "up_uid", s(me), "r_content", t == null ? "" : t.title, "content", t == null ? "" : t.title,
                        "label", n.label, "size", "0", "layers", "1", "floor", "", "up_floor", "", "r_pic", "", "dateline", s(n.dateline),
                        "subject", t == null ? "" : t.title, "tid", s(n.cid), "del_status", "0"));
            }
            if (p == 1) r.user.shareNote = 0;
        }
        return m("status", "2200", "p", s(p), "nextp", s(p + 1), "list", new ArrayList<>(page(rows, p)));
    }
}
