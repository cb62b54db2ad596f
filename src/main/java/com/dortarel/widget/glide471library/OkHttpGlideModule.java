package com.dortarel.widget.glide471library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import d9.h_2;
import d9.l_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import t8.b0_2;
import t8.c0_2;
import t8.s_2;
import t8.t_2;
import t8.u_2;
import t8.w_2;
import t8.z_2;

/**
 * Glide module that loads URLs through an OkHttp client whose response bodies report download
 * progress to listeners registered by URL string.
 */
public class OkHttpGlideModule extends r1.a_2 {
    public interface ProgressCallback {
        void onProgress(s_2 url, long bytesRead, long expectedLength);
    }

    public interface ProgressListener {
        float getGranularity();

        void onProgress(long bytesRead, long expectLength);
    }

    private static class ProgressDispatcher implements ProgressCallback {
        /**
         * Static, so the new dispatcher created for each response still sees listeners registered
         * earlier through registerListener.
         */
        private static final Map<String, ProgressListener> listeners = new HashMap<>();
        private static final Map<String, Long> lastPercents = new HashMap<>();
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

        /**
         * Always dispatches for zero granularity, the first bytes and completion; otherwise only
         * when the progress bucket changes. E.g. granularity 5 at 37 of 100 bytes gives bucket 7,
         * and the next dispatch waits until 40%.
         */
        private boolean shouldDispatch(String url, long bytesRead, long totalBytes, float granularity) {
            if (granularity == 0 || bytesRead == 0 || totalBytes == bytesRead) {
                return true;
            }
            long percent = (long) ((bytesRead * 100f / totalBytes) / granularity);
            Long currentProgress = lastPercents.get(url);
            if (currentProgress == null || percent != currentProgress) {
                lastPercents.put(url, percent);
                return true;
            }
            return false;
        }

        @Override
        public void onProgress(s_2 httpUrl, final long bytesRead, final long totalBytes) {
            String url = httpUrl.toString();
            final ProgressListener listener = listeners.get(url);
            if (listener == null) {
                return;
            }
            // The listener is dropped before its final callback, which still reaches it through
            // the captured local. Later reads for the URL are ignored until it is registered
            // again.
            if (totalBytes <= bytesRead) {
                removeListener(url);
            }
            if (shouldDispatch(url, bytesRead, totalBytes, listener.getGranularity())) {
                // Posted to the main looper, so listeners always run on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(bytesRead, totalBytes);
                    }
                });
            }
        }

    }

    private static class ProgressResponseBody extends c0_2 {
        private final ProgressCallback listener;
        private final s_2 url;
        private final c0_2 responseBody;
        private d9.e_2 bufferedSource;

        ProgressResponseBody(s_2 url, c0_2 responseBody, ProgressCallback listener) {
            this.url = url;
            this.responseBody = responseBody;
            this.listener = listener;
        }

        private d9.s_2 wrapWithProgress(d9.s_2 source) {
            return new h_2(source) {
                long totalBytes = 0L;

                @Override
                public long E(d9.c_2 sink, long byteCount) throws IOException {
                    long bytesRead = super.E(sink, byteCount);
                    final long fullLength = responseBody.e();
                    // At end of stream the running total is set to the full length, so the last
                    // report shows bytesRead equal to expectedLength.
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
        public long e() {
            return responseBody.e();
        }

        @Override
        public u_2 g() {
            return responseBody.g();
        }

        @Override
        public d9.e_2 y() {
            // Wrapped and buffered once, so repeated calls share one counter and one buffer.
            if (bufferedSource == null) {
                bufferedSource = l_2.b(wrapWithProgress(responseBody.y()));
            }
            return bufferedSource;
        }
    }


    public static w_2 createOkHttpClient() {
        w_2.b_2 builder = new w_2.b_2();

        builder.b(new t_2() {
            @Override
            public b0_2 a(t_2.a_2 chain) throws IOException {
                z_2 request = chain.e();
                b0_2 response = chain.a(request);
                ProgressDispatcher progressDispatcher = new ProgressDispatcher();
                // Swaps in the progress-reporting body. The request URL is the lookup key, so
                // listeners must be registered under its exact string form.
                return response.G().b(new ProgressResponseBody(request.h(), response.a(), progressDispatcher)).c();
            }
        });

        return builder.c();
    }

    @Override
    public void a(Context context, Glide glide, Registry registry) {
        w_2 client = OkHttpGlideModule.createOkHttpClient();
        registry.r(h1.g_2.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    /**
     * The url must equal the request URL's toString() exactly. The listener is removed
     * automatically once bytes read reach the total.
     */
    public static void registerListener(String url, ProgressListener listener) {
        ProgressDispatcher.putListener(url, listener);
    }
}
