package app.util;

import com.quatafen.tt.act.MyApp;

import java.util.Observer;

/**
 * Tells the server of follows and likes that a screen has already stored locally (DbHelper).
 */
public class FollowTracker {

    public static void follow(String uid) {
        MyApp.getInstance().api.followUser(uid, "add", null);
    }

    public static void unfollow(String uid) {
        MyApp.getInstance().api.followUser(uid, "del", null);
    }

    /** Likes a thread; the observer, if any, is told of the server's answer. */
    public static void like(String cid, Observer observer) {
        MyApp.getInstance().api.vote(cid, observer);
    }
}
