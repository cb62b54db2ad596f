package app.observe;

import t8.b0_2;

/**
 * 请求结果返回String回调实现类
 */
public abstract class StringCallback<T> extends b7.a_2<T> {

    @Override
    public T f(b0_2 response, int id) throws Exception {
        String string;
        try {
            string = convert(response.a().F());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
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
