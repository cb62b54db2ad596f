/*
 * Routes Glide's URL loads through an OkHttp client and reports download progress for URLs that
 * have a registered listener. The client's network interceptor wraps each response body, so every
 * read reports a running byte count to a ProgressDispatcher. The dispatcher finds the listener by
 * the URL string in static synchronized maps, throttles reports by granularity, posts them to the
 * main thread, and drops the entry once the body is fully read. registerListener must be called
 * before the download starts.
 */
package com.dortarel.widget.glide471library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class OkHttpGlideModule extends AppGlideModule implements GlideModule {
    public interface ProgressCallback {
        void onProgress(HttpUrl url, long bytesRead, long expectedLength);
    }

    public interface ProgressListener {
        /**
         * Step between reports in percentage points; 0 reports every read.
         */
        float getGranularity();

        void onProgress(long bytesRead, long expectLength);
    }

    private static class ProgressDispatcher implements ProgressCallback {
        /**
         * Static, so the dispatcher created for each response shares these maps; lastPercents
         * holds the last reported step for each URL.
         */
        private static final Map<String, ProgressListener> listeners = Collections.synchronizedMap(new HashMap<String, ProgressListener>());
        private static final Map<String, Long> lastPercents = Collections.synchronizedMap(new HashMap<String, Long>());
        private final Handler handler = new Handler(Looper.getMainLooper());

        ProgressDispatcher() {
        }

        static void putListener(String url, ProgressListener listener) {
            listeners.put(url, listener);
        }

        static void removeListener(String url) {
            listeners.remove(url);
            lastPercents.remove(url);
        }

        private boolean shouldDispatch(String url, long bytesRead, long totalBytes, float granularity) {
            if (granularity == 0 || bytesRead == 0 || totalBytes == bytesRead) {
                return true;
            }
            // For example, with granularity 5: 3,000 of 10,000 bytes gives 30 / 5 = step 6; 3,400
            // also gives step 6 and is skipped; 3,500 gives step 7 and is sent.
            long percent = (long) ((bytesRead * 100f / totalBytes) / granularity);
            Long currentProgress = lastPercents.get(url);
            if (currentProgress == null || percent != currentProgress) {
                lastPercents.put(url, percent);
                return true;
            }
            return false;
        }

        @Override
        public void onProgress(HttpUrl httpUrl, final long bytesRead, final long totalBytes) {
            String url = httpUrl.toString();
            final ProgressListener listener = listeners.get(url);
            if (listener == null) {
                return;
            }
            // Ends the registration once reading is done. With a known length this happens when
            // the count reaches it (1000 of 1000). With an unknown length both values are -1 only
            // at end of stream, and -1 <= 500 alone is not enough. The listener was fetched first,
            // so this final report still goes out.
            if (totalBytes <= bytesRead && (totalBytes != -1L || bytesRead == -1L)) {
                removeListener(url);
            }
            if (shouldDispatch(url, bytesRead, totalBytes, listener.getGranularity())) {
                // The listener runs on the main thread; the final captures fix the values read at
                // this point.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(bytesRead, totalBytes);
                    }
                });
            }
        }

    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ProgressCallback listener;
        private final HttpUrl url;
        private final ResponseBody responseBody;
        private BufferedSource bufferedSource;

        ProgressResponseBody(HttpUrl url, ResponseBody responseBody, ProgressCallback listener) {
            this.url = url;
            this.responseBody = responseBody;
            this.listener = listener;
        }

        private Source wrapWithProgress(Source source) {
            return new ForwardingSource(source) {
                // Running total of bytes read through this source.
                long totalBytes = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    final long fullLength = responseBody.contentLength();
                    // At end of stream the total is set to the content length, so the last report
                    // has bytesRead equal to totalBytes, which lets the dispatcher remove the
                    // listener.
                    if (bytesRead == -1L) {
                        totalBytes = fullLength;
                    } else {
                        totalBytes += bytesRead;
                    }
                    listener.onProgress(url, totalBytes, fullLength);
                    return bytesRead;
                }
            };
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public BufferedSource source() {
            // Wrapped only once, so a second call does not restart the running total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapWithProgress(responseBody.source()));
            }
            return bufferedSource;
        }
    }


    public static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Network interceptors run only for responses fetched over the network, so cache hits
        // report no progress.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                ProgressDispatcher progressDispatcher = new ProgressDispatcher();
                return response.newBuilder().body(new ProgressResponseBody(request.url(), response.body(), progressDispatcher)).build();
            }
        });

        return builder.build();
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = OkHttpGlideModule.createOkHttpClient();
        // Replaces Glide's GlideUrl loader so URL loads use this client and its progress
        // reporting.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    /**
     * The key must match the request's HttpUrl.toString(), which can normalise the text, for
     * example by adding a trailing slash after a bare host.
     */
    public static void registerListener(String url, ProgressListener listener) {
        ProgressDispatcher.putListener(url, listener);
    }
}
