/*
 * Reads the response body as text, passes it through convert, then hands it to the subclass's
 * parse.
 */
package app.observe;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

/**
 * 请求结果返回String回调实现类
 */
public abstract class StringCallback<T> extends Callback<T> {

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String string;
        try {
            string = convert(response.body().string());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // On OutOfMemoryError an empty string is parsed instead.
            string = "";
        }
        T o = parse(string, id);
        return o;


    }

    public String convert(String response) throws Exception {
        return response;
    }

    public abstract T parse(String response, int id) throws Exception;

}
