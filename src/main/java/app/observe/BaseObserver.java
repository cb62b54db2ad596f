/*
 * Sends one HTTP request per construction through OkHttpUtils and reports its outcome to
 * java.util.Observer listeners through the inherited state and progress. The constructor stores
 * the maps, adds fixed device and version fields, then calls request. request builds a callback,
 * picks GET, plain POST or file POST, and executes it. The callback's parse converts the body to
 * responseType via JsonHelper and fills result, responseData and errorMessage, which observers
 * read after each notification. States set here are 1 for a parsed result, -1 for a null result, 3
 * for failure and 4 for upload progress.
 */
package app.observe;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quatafen.tt.R;
import com.quatafen.tt.act.MyApp;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Observer;
import java.util.concurrent.TimeUnit;


import app.net.LiteNet;
import app.util.SessionManager;
import app.util.AppUtils;
import app.util.DeviceIdUtils;
import app.util.Toasts;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 网络请求基本类
 */
public class BaseObserver<T> extends ProgressObservable {
    /**
     * Also passed as the OkHttpUtils request tag, so every call sent from here carries the tag
     * "BaseObserve".
     */
    protected String tag = "BaseObserve";
    /**
     * Set by onResponse; it is null when parsing failed, and errorMessage then holds the parse
     * exception's message.
     */
    public T result;
    public String errorMessage = "";
    public String responseData = "";
    /**
     * Must be non-null and mutable: the constructor writes dev_ver and possibly news_tmp_name into
     * it, and so into the caller's own map.
     */
    public HashMap<String, String> params;
    /**
     * Must be non-null and mutable, since apiv and devices_id are written into it.
     */
    public HashMap<String, String> headers;
    /**
     * Only the keys imagefile and audiofile are read, each mapped to a local file path; a
     * non-empty map also turns on progress notifications.
     */
    public HashMap<String, String> files;
    public HashMap<String, String> extras;//额外参数
    //缓存数据名
    public String cacheName;
    public String url;
    /**
     * When false a GET is sent and files is ignored.
     */
    boolean upload;
    Type responseType;

    /**
     * @param responseType 返回数据类型
     * @param headers      头文件
     * @param params       参数
     * @param extras       额外参数
     * @param files        文件
     * @param cacheName    缓存数据名
     * @param upload       是否为上传请求
     */
    public BaseObserver(Observer observer, Type responseType, HashMap<String, String> headers, HashMap<String, String> params, HashMap<String, String> files, HashMap<String, String> extras,
                        String url, boolean upload,
                        String cacheName) {
        // The observer is added before request runs, so it receives the first notification.
        if (observer != null) {
            this.addObserver(observer);
        }
        this.extras = extras;
        this.params = params;
        this.headers = headers;
        this.files = files;
        this.cacheName = cacheName;
        this.upload = upload;
        this.url = url;
        this.responseType = responseType;
        MyApp app = MyApp.getInstance();
        headers.put("apiv", AppUtils.protocolVersion);
        params.put("dev_ver", "android|" + AppUtils.getVersionName(app));
        String dv = SessionManager.getInstance().getDV();
        // The device id is generated once and stored in SessionManager, so later requests send the
        // same devices_id.
        if (TextUtils.isEmpty(dv)) {
            dv = DeviceIdUtils.newDeviceId();
            SessionManager.getInstance().putDV(dv);
        }
        headers.put("devices_id", dv);
        String news_tmp_name = SessionManager.getInstance().getAuthCode();
        // The auth code is sent as news_tmp_name only when it is non-empty.
        if (news_tmp_name != null && news_tmp_name.length() > 0) {
            params.put("news_tmp_name", news_tmp_name);
        }
        Log.i(tag, "BaseObserve this:" + this);

        AppUtils.debugLog(tag, "request time:" + System.currentTimeMillis() / 1000 + " mUrl" + this.url + " mParams:" + this.params.toString() + " mHeader:" + this.headers.toString());
        // Runs last because request reads every field assigned above.
        this.request();
    }

    /**
     * 请求网络
     */
    protected void request() {
        // The callback is an inner class, so inside it this is the callback itself; the
        // observable's methods are reached through BaseObserver.this.
        StringCallback cb = new StringCallback<T>() {
            @Override
            public void inProgress(float progress, long total, int id) {
                AppUtils.debugLog(tag, "inProgress this:" + this + " progress:" + progress + " total:" + total + " id:" + id);
                // Progress is only published while files are being sent; e.g. progress 0.5 gives
                // getProgress 50 with state 4.
                if (files != null && !files.isEmpty()) {
                    setProgress(progress);
                    setState(4);
                    // setChanged must come first, otherwise Observable.notifyObservers sends
                    // nothing.
                    BaseObserver.this.setChanged();
                    BaseObserver.this.notifyObservers();
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                AppUtils.debugLog(tag, "onError time:" + System.currentTimeMillis() / 1000 + " mUrl" + url + " mParams:" + params.toString() + " e:" + e.getMessage());
                setState(3);
                if (url == null || !url.endsWith("sitemap")) {
                    /**
                     * sitemap 接口不弹出错误提示
                     */
                    Toasts.Companion.show(MyApp.getInstance(), R.string.network_fail);
                    Log.i(tag, "onError mUrl:" + url);

                }

                BaseObserver.this.setChanged();
                BaseObserver.this.notifyObservers();
            }

            @Override
            public void onResponse(T response, int id) {
                Log.i(tag, "BaseCallback onResponse this:" + this);

                result = response;
                // parse returns null when JSON conversion failed, so state -1 goes together with a
                // filled errorMessage.
                if (result != null) {
                    setState(1);
                } else {
                    setState(-1);
                }
                BaseObserver.this.setChanged();
                BaseObserver.this.notifyObservers();
            }

            @Override
            public T parse(String response, int id) throws Exception {
                // The raw body is kept even when conversion fails.
                responseData = response;
                AppUtils.debugLog(tag, "parsNetworkData this:" + this);
                AppUtils.debugLog(tag, "parsNetworkData time:" + System.currentTimeMillis() / 1000 + " mUrl" + url + " mParams:" + params.toString() + " response:" + response);
                T data = null;
                try {
                    // The unchecked cast relies on responseType describing T.
                    data = (T) JsonHelper.getInstance().fromJsonType(response, responseType);
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    AppUtils.debugLog(tag, "parsNetworkData fail:" + errorMessage);
                }
                return data;
            }
        };
        // Without an SSL context nothing is sent and the observers are not notified; only the
        // debug log in the else branch is written.
        if (LiteNet.getInstance().getSSLContent() != null) {

            OkHttpClient client;
            // Debug mode only adds the logging interceptor to the client; timeouts and socket factory are the same
            // in both branches.
            if (AppUtils.debugMode) {
                client = new OkHttpClient.Builder().connectTimeout(AppUtils.onlineReportIntervalMillis, TimeUnit.MILLISECONDS).readTimeout(AppUtils.onlineReportIntervalMillis, TimeUnit.MILLISECONDS)
                        .addInterceptor(new LoggerInterceptor("TAG"))
                        .sslSocketFactory(LiteNet.getInstance().getSSLContent().getSocketFactory())
                        .build();
            } else {
                client = new OkHttpClient.Builder().connectTimeout(AppUtils.onlineReportIntervalMillis, TimeUnit.MILLISECONDS).readTimeout(AppUtils.onlineReportIntervalMillis, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(LiteNet.getInstance().getSSLContent().getSocketFactory()).build();
            }
            try {
                // The new client is installed before each call is built, so the request uses the
                // timeouts and socket factory chosen just above.
                OkHttpUtils.initClient(client);

                PostFormBuilder builds;
                if (upload) {
                    if (files != null && !files.isEmpty()) {
                        // An "imagefile" entry wins; otherwise "audiofile" is used, and a null
                        // audio path makes new File throw, which the catch below reports as an error.
                        String imagepath = files.get("imagefile");
                        if (!TextUtils.isEmpty(imagepath)) {
                            // Image uploads get 30-second connect, read and write timeouts.
                            builds = (PostFormBuilder) OkHttpUtils.post().url(url);
                            builds.params(params).headers(headers).addFile("imagefile", imagepath, new File(imagepath)).tag(tag).build()
                                    .connTimeOut(30000L)
                                    .readTimeOut(30000L)
                                    .writeTimeOut(30000L)
                                    .execute(cb);
                        } else {
                            String audiopath = files.get("audiofile");
                            // Audio uploads allow 600000 ms, that is ten minutes, for each
                            // timeout.
                            builds = (PostFormBuilder) OkHttpUtils.post().url(url);
                            builds.params(params).headers(headers).addFile("audiofile", audiopath, new File(audiopath)).tag(tag).build()
                                    .connTimeOut(600000L)
                                    .readTimeOut(600000L)
                                    .writeTimeOut(600000L)
                                    .execute(cb);
                        }
                    } else {
                        // An upload with no files sends a form POST of params and headers only,
                        // with the general interval as timeouts.
                        builds = (PostFormBuilder) OkHttpUtils.post().url(url);
                        builds.params(params).headers(headers).tag(tag).build()
                                .connTimeOut(AppUtils.onlineReportIntervalMillis)
                                .readTimeOut(AppUtils.onlineReportIntervalMillis)
                                .writeTimeOut(AppUtils.onlineReportIntervalMillis)
                                .execute(cb);
                    }
                } else {
                    // Non-upload requests go out as GET with the same params, headers and tag.
                    GetBuilder builda = (GetBuilder) OkHttpUtils.get().url(url);
                    builda.params(params).headers(headers).tag(tag).build()
                            .connTimeOut(AppUtils.onlineReportIntervalMillis)
                            .readTimeOut(AppUtils.onlineReportIntervalMillis)
                            .writeTimeOut(AppUtils.onlineReportIntervalMillis)
                            .execute(cb);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                // Told on the main thread, where every other outcome reaches the observers.
                new Handler(Looper.getMainLooper()).post(() -> {
                    setState(3);
                    BaseObserver.this.setChanged();
                    BaseObserver.this.notifyObservers();
                });
            } catch (OutOfMemoryError e) {
                // Only printed; state, errorMessage and observers are left unchanged.
                e.printStackTrace();
            }
        } else
            AppUtils.debugLog(tag, "BaseObserve time:" + System.currentTimeMillis() / 1000 + " LiteNet.getInstance().getSSLContent()==null!");

    }

    /** Sends the same request again; the observers are told of its outcome as before. */
    public void reload() {
        // Reuses the maps as they are now, including the fields the constructor added to them.
        request();
    }
}
