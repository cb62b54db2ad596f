package com.quatafen.tt.read;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatafen.tt.modules.LoginData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.net.LiteNet;
import app.util.SessionManager;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StubServer;

/** The reading jobs' test stand: the stand-in server, its API as a member would call it, and waits. */
final class Stand {
    private static final OkHttpClient HTTP = new OkHttpClient();
    final StubServer server;

    Stand() throws Exception {
        // The settings singleton would keep the previous test's preferences (login, stored site map).
        java.lang.reflect.Field settings = SessionManager.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        server = StubServer.start(0);
        LiteNet.getInstance().setBaseUrl(server.apiBase());
    }

    void stop() { server.stop(); }

    /** One API call; kv = name, value, ... */
    JsonObject call(String token, String app, String act, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        if (token != null) form.add("news_tmp_name", token);
        Request rq = new Request.Builder().url(server.apiBase() + "index.php?app=" + app + "&act=" + act).post(form.build()).build();
        try (Response rs = HTTP.newCall(rq).execute()) {
            return JsonParser.parseString(rs.body().string()).getAsJsonObject();
        }
    }

    /** Registers a member; returns the login answer (uid, token). */
    LoginData register(String name) throws Exception {
        return new Gson().fromJson(call(null, "user", "doreg", "username", name, "password", "secret1"), LoginData.class);
    }

    /** Posts a thread; returns its cid. */
    String post(LoginData who, String bbsid, String content) throws Exception {
        return call(who.getNews_tmp_name(), "index", "dopost", "bbsid", bbsid, "content", content).get("cid").getAsString();
    }

    String reply(LoginData who, String cid, String uprid, String content) throws Exception {
        return call(who.getNews_tmp_name(), "index", "doreply", "cid", cid, "uprid", uprid, "content", content).get("rid").getAsString();
    }

    /** The app is logged in as this member, as the login screen leaves it. */
    static void logIn(LoginData who, String name) {
        SessionManager.getInstance().setLoginData(who, name);
    }

    /** Runs the main looper until cond holds (answers come from OkHttp threads), at most 10 s. */
    static void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean() || System.currentTimeMillis() > end) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
    }

    /** The texts of the shown TextViews under root. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Clicks the nearest clickable view holding a shown text that contains text. */
    static boolean click(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v != null && v.performClick();
    }

    /** The list row (a RecyclerView's child) showing text. */
    static View row(View root, String text) {
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    static boolean shows(View root, String text) {
        for (String t : texts(root)) if (t.contains(text)) return true;
        return false;
    }
}
