package com.quatafen.tt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Tears Glide down between tests once no picture load is running: a load still on an OkHttp thread
 * would hand its next step to the closed executor, and the app's crash handler ends the JVM on that throw.
 */
public final class GlideTeardown {
    private GlideTeardown() {}

    public static void afterLoads() throws Exception {
        Object glide = field(Glide.class, null, "glide");
        if (glide != null) {
            Object jobs = field(field(glide, "engine"), "jobs");
            Map<?, ?> running = (Map<?, ?>) field(jobs, "jobs"), cacheOnly = (Map<?, ?>) field(jobs, "onlyCacheJobs");
            long end = System.currentTimeMillis() + 10000;
            while (!(running.isEmpty() && cacheOnly.isEmpty()) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        Glide.tearDown();
    }

    private static Object field(Object owner, String name) throws Exception {
        return field(owner.getClass(), owner, name);
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
