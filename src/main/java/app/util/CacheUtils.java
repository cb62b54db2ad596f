/*
 * Both public methods walk the internal and the external cache folder recursively, through sizeOf
 * and deleteContents.
 */
package app.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * The app's cache (its cache folders, which hold Glide's disk cache too): its size for Settings
 * and clearing it.
 */
public class CacheUtils {

    public static String getCacheSize(Context ctx) {
        return Formatter.formatFileSize(ctx, sizeOf(ctx.getCacheDir()) + sizeOf(ctx.getExternalCacheDir()));
    }

    public static void clearCache(Context ctx) {
        deleteContents(ctx.getCacheDir());
        deleteContents(ctx.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        // listFiles gives null for a plain file, so its own length is counted; a missing external
        // cache folder counts 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A folder's contents go first, since File.delete removes only empty folders; the two
            // cache folders themselves are kept.
            deleteContents(child);
            child.delete();
        }
    }
}
