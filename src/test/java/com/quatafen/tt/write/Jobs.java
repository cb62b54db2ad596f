package com.quatafen.tt.write;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.modules.LoginData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Observer;
import java.util.concurrent.Callable;

import app.net.LiteNet;
import app.observe.BaseObserver;
import app.util.SessionManager;
import server.StubServer;

/** What the write-job tests share: the stand-in server, a logged-in user, waiting, finding text. */
final class Jobs {
    private Jobs() {}

    /** Starts the server and points the app at it; the preferences singleton of an earlier test's app is dropped. */
    static StubServer start() throws Exception {
        Field session = SessionManager.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        StubServer server = StubServer.start(0);
        LiteNet.getInstance().setBaseUrl(server.apiBase());
        return server;
    }

    /** Runs the main looper until cond holds (at most ~10 s). */
    static void await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Registers name through the API and stores the login as LoginActivity does. */
    static LoginData register(String name) throws Exception {
        final Object[] out = new Object[1];
        Observer o = (obs, arg) -> { if (((BaseObserver<?>) obs).getState() != 4) out[0] = ((BaseObserver<?>) obs).result; };
        MyApp.getInstance().api.register(name, "secret1", o);
        await(() -> out[0] != null);
        LoginData data = (LoginData) out[0];
        SessionManager.getInstance().setLoginData(data, name);
        return data;
    }

    /** Calls the server's API as another client would: app/act with name-value pairs; the JSON answer. */
    static JsonObject api(StubServer server, String appAct, String... kv) throws Exception {
        String[] aa = appAct.split("/");
        StringBuilder q = new StringBuilder(server.apiBase() + "index.php?app=" + aa[0] + "&act=" + aa[1]);
        for (int i = 0; i < kv.length; i += 2) q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        try (InputStream in = new URL(q.toString()).openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Registers another user through the API; its session token. */
    static String other(StubServer server, String name) throws Exception {
        return api(server, "user/doreg", "username", name, "password", "secret1").get("news_tmp_name").getAsString();
    }

    /** A new user (through the API) posts a thread; its cid. */
    static String thread(StubServer server, String author, String content) throws Exception {
        return api(server, "index/dopost", "news_tmp_name", other(server, author), "bbsid", "1", "content", content).get("cid").getAsString();
    }

    /** The first shown TextView under root whose text contains s, or null. */
    static TextView findText(View root, String s) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(s)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }
}
