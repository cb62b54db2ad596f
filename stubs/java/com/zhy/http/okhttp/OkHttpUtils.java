// Stand-in for okhttputils' com.zhy.http.okhttp.OkHttpUtils (com.zhy:okhttputils, not served by any
// registry): only the members the app calls. Requests are handed on to OkHttp; callbacks are
// delivered on the main thread.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpClient client;

    /** The client that later requests use. */
    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** A GET request; its params go into the query string. */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** A POST request; its params are sent as a form, as a multipart form when files are added. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
