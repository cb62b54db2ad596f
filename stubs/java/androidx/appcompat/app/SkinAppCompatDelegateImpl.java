// Stand-in for skin-support's SkinAppCompatDelegateImpl (skin-support-appcompat, not served).
// It hands each activity one AppCompat delegate; the dark skin is AppCompat's night mode here.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class SkinAppCompatDelegateImpl {

    private static final Map<Context, AppCompatDelegate> delegates = new WeakHashMap<>();

    public static AppCompatDelegate get(Context context, AppCompatCallback callback) {
        synchronized (delegates) {
            AppCompatDelegate delegate = delegates.get(context);
            if (delegate == null) {
                delegate = AppCompatDelegate.create((Activity) context, callback);
                delegates.put(context, delegate);
            }
            return delegate;
        }
    }
}
