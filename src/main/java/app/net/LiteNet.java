package app.net;

import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Observer;

import javax.net.ssl.SSLContext;

import app.observe.BaseObserver;
import http.Endpoint;
import http.FileParam;
import http.Param;
import http.Tag;
import http.TitleParam;

/**
 * The app's HTTP settings: the server's base URL and the SSL context of the client, and the
 * implementation of an annotated API interface (ParkApi) whose every call starts a BaseObserver.
 */
public class LiteNet {
    /**
     * The stand-in server on this machine at its default port. Its API answers under any path
     * ending in index.php, so the endpoints' "index.php?..." and "/index.php?..." both reach it.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8087/api/";

    private static LiteNet instance;
    private volatile String baseUrl = DEFAULT_BASE_URL;
    private SSLContext sslContext;

    public static synchronized LiteNet getInstance() {
        if (instance == null) {
            instance = new LiteNet();
        }
        return instance;
    }

    /** The platform's default SSL context; null only when the platform has none. */
    public synchronized SSLContext getSSLContent() {
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getDefault();
            } catch (NoSuchAlgorithmException e) {
                Log.e("LiteNet", "no SSL context", e);
            }
        }
        return sslContext;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Points later requests at another server. */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * An implementation of the interface api. Each call of one of its @Endpoint methods returns a
     * new BaseObserver of the method's return type, which sends the request at once: @Param
     * arguments are its params (null as ""), @FileParam ones its files, @Tag its cacheName,
     * @TitleParam its extras, and the Observer argument is told of the outcome. A method with a
     * file or a tag is an upload (a form POST); the others are GETs.
     */
    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            return request(method, args);
        });
    }

    private BaseObserver<?> request(Method method, Object[] args) {
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> files = new HashMap<>();
        HashMap<String, String> extras = new HashMap<>();
        String cacheName = null;
        boolean upload = false;
        Observer observer = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i] instanceof Observer) {
                observer = (Observer) args[i];
                continue;
            }
            String value = args[i] == null ? "" : String.valueOf(args[i]);
            for (Annotation a : annotations[i]) {
                if (a instanceof Param) {
                    params.put(((Param) a).value(), value);
                } else if (a instanceof FileParam) {
                    files.put(((FileParam) a).value(), value);
                    upload = true;
                } else if (a instanceof Tag) {
                    cacheName = value;
                    upload = true;
                } else if (a instanceof TitleParam) {
                    extras.put(((TitleParam) a).value(), value);
                }
            }
        }
        Type responseType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        String url = baseUrl + method.getAnnotation(Endpoint.class).value();
        return new BaseObserver<>(observer, responseType, headers, params, files, extras, url, upload, cacheName);
    }
}
