/*
 * Calls ParkApi through MyApp's api against a StubServer started for each test, and reads the
 * outcome from the BaseObserver passed back to a Recorder. The server answers on other threads, so
 * Recorder.await idles the main looper until a state other than 4 arrives. The tests cover the
 * login token reaching later calls, a multipart upload, the site map feeding the board table, and
 * the two failure states.
 */
package api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.modules.BBSItem;
import com.quatafen.tt.modules.LoginData;
import com.quatafen.tt.modules.SiteMap;
import com.quatafen.tt.modules.UploadResult;
import com.quatafen.tt.modules.UserHomeResult;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.net.LiteNet;
import app.observe.BaseObserver;
import app.util.SessionManager;
import server.StubServer;

/** ParkApi calls made as the screens make them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class ParkApiTest {
    private StubServer server;

    /** Records the states an observer is told of; the last one is the outcome. */
    static class Recorder implements Observer {
        /**
         * Every state in order; an upload also leaves state 4 here.
         */
        final List<Integer> states = new ArrayList<>();
        /**
         * The observer of the latest update, so result, params, cacheName and responseData can be
         * read after await.
         */
        BaseObserver<?> observer;

        @Override
        public void update(java.util.Observable o, Object arg) {
            observer = (BaseObserver<?>) o;
            states.add(observer.getState());
        }

        /** Runs the main looper until an outcome (1, -1 or 3) arrives. */
        Recorder await() throws InterruptedException {
            // 1000 rounds of a 10 ms sleep give about ten seconds before the test fails.
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // 4 only reports progress; any other last state is taken as the outcome.
                if (!states.isEmpty() && states.get(states.size() - 1) != 4) return this;
                Thread.sleep(10);
            }
            throw new AssertionError("no answer, states " + states);
        }

        int state() { return states.get(states.size() - 1); }
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        LiteNet.getInstance().setBaseUrl(server.apiBase());
    }

    @After
    public void stopServer() {
        server.stop();
        // The default base URL is restored so a later test does not call the stopped server.
        LiteNet.getInstance().setBaseUrl(LiteNet.DEFAULT_BASE_URL);
    }

    @Test
    public void registerLoginAndTheTokenGoesWithLaterCalls() throws Exception {
        Recorder reg = new Recorder();
        MyApp.getInstance().api.register("alice", "secret1", reg);
        assertEquals(1, reg.await().state());
        // Each call answers with its own status code: 1111 for registration, 1000 for login and
        // 2202 for the user home.
        assertEquals("1111", ((LoginData) reg.observer.result).getStatus());

        Recorder login = new Recorder();
        MyApp.getInstance().api.login("alice", "secret1", login);
        assertEquals(1, login.await().state());
        LoginData data = (LoginData) login.observer.result;
        assertEquals("1000", data.getStatus());
        assertFalse(data.getNews_tmp_name().isEmpty());
        // Storing the login data makes news_tmp_name the auth code.
        SessionManager.getInstance().setLoginData(data, "alice");
        assertEquals(data.getNews_tmp_name(), SessionManager.getInstance().getAuthCode());

        Recorder home = new Recorder();
        MyApp.getInstance().api.getUserHome(home);
        assertEquals(1, home.await().state());
        UserHomeResult result = (UserHomeResult) home.observer.result;
        assertEquals("2202", result.getStatus());
        assertEquals("alice", result.getUserInfo().getUsername());
        // The token shows up among the params the home request was sent with, though the test
        // never passed it.
        assertEquals(data.getNews_tmp_name(), home.observer.params.get("news_tmp_name"));
    }

    @Test
    public void uploadSendsTheFileAndGetsItsUrl() throws Exception {
        Recorder reg = new Recorder();
        MyApp.getInstance().api.register("bob", "secret1", reg);
        assertEquals(1, reg.await().state());
        SessionManager.getInstance().setLoginData((LoginData) reg.observer.result, "bob");

        File picture = File.createTempFile("pic", ".jpg");
        // Any bytes do, as the check below compares them with what the upload URL serves back.
        byte[] bytes = "not really a jpeg".getBytes(StandardCharsets.UTF_8);
        Files.write(picture.toPath(), bytes);
        Recorder upload = new Recorder();
        // The first argument is the request's tag: it is not sent and comes back as the observer's
        // cacheName.
        MyApp.getInstance().api.uploadImage("17", picture.getPath(), upload);
        assertEquals(1, upload.await().state());
        assertTrue("upload progress reaches the observer", upload.states.contains(4));
        assertEquals("17", upload.observer.cacheName);
        UploadResult result = (UploadResult) upload.observer.result;
        // Uploaded files live under baseUrl() + /uploads/, and reading that URL must give back the
        // exact bytes.
        assertTrue(result.getUrl(), result.getUrl().startsWith(server.baseUrl() + "/uploads/"));
        try (InputStream in = new URL(result.getUrl()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void siteMapFillsTheBoardTableAndTheTabs() throws Exception {
        Recorder r = new Recorder();
        MyApp.getInstance().api.getSiteMap(r);
        assertEquals(1, r.await().state());
        ((SiteMap) r.observer.result).initBBSItemList(MyApp.getInstance());

        List<String> tabs = new ArrayList<>();
        for (BBSItem item : MyApp.getInstance().enabledBbsItems) tabs.add(item.getBbsid());
        // Only three boards are enabled as tabs, in this order, though the map holds more.
        assertEquals(java.util.Arrays.asList("1", "2", "64"), tabs);
        // The table must hold one row per map entry.
        assertEquals(MyApp.getInstance().bbsitemHashMap.size(), MyApp.getDaoSession().getBBSItemDao().loadAll().size());
        assertTrue(MyApp.getInstance().bbsitemHashMap.size() > 3);
    }

    @Test
    public void garbageAnswerGivesMinusOneAndNoServerGivesThree() throws Exception {
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with an HTML body, which the app cannot parse as an answer.
        garbage.createContext("/", ex -> {
            byte[] body = "<html>oops</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        garbage.start();
        try {
            LiteNet.getInstance().setBaseUrl("http://127.0.0.1:" + garbage.getAddress().getPort() + "/");
            Recorder r = new Recorder();
            MyApp.getInstance().api.checkName("carol", r);
            // A 200 whose body fails to parse gives state -1, no result, and the raw body kept in
            // responseData.
            assertEquals(-1, r.await().state());
            assertNull(r.observer.result);
            assertEquals("<html>oops</html>", r.observer.responseData);
        } finally {
            garbage.stop(0);
        }

        int closedPort;
        // Binding port 0 and closing the socket at once yields a port nothing listens on, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        LiteNet.getInstance().setBaseUrl("http://127.0.0.1:" + closedPort + "/");
        Recorder r = new Recorder();
        MyApp.getInstance().api.checkName("carol", r);
        // A failed connection gives state 3 and the network_fail toast.
        assertEquals(3, r.await().state());
        assertEquals(MyApp.getInstance().getString(com.quatafen.tt.R.string.network_fail), ShadowToast.getTextOfLatestToast());
    }
}
