package app.observe;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import z4.g_2;
import z4.i_2;
import z4.j_2;
import z4.k_2;
import z4.l_2;
import z4.p_2;

public class JsonHelper {
    private z4.f_2 gson = null;
    private static JsonHelper instance;
    public JsonHelper(){
        // Reading a String field never fails the whole parse: any exception gives an empty string.
        gson = new g_2()
                .e()
                .d(
                        new StringAdapterFactory()
                )
                .c(String.class,new k_2<String>() {

                    @Override
                    public String a(l_2 jsonElement, Type type, j_2 jsonDeserializationContext)
                            throws p_2 {
                        try {
                            return jsonElement.k();
                        } catch (Exception e) {
                            return "";
                        }
                    }
                })
                .c(ArrayList.class, new k_2<ArrayList>() {
                    @Override
                    public ArrayList a(l_2 jsonElement, Type type, j_2 jsonDeserializationContext)
                            throws p_2 {

                        // A non-array value for an ArrayList field gives an empty list instead of
                        // an error.
                        if(jsonElement.l()){
                            i_2 jsonArray = jsonElement.f();
                            // The cast needs a parameterized type; a raw ArrayList target throws
                            // ClassCastException here.
                            Type itemType = ((ParameterizedType)type).getActualTypeArguments()[0];
                            ArrayList list = new ArrayList();
                            for(int i=0;i<jsonArray.size();i++)
                                list.add(jsonDeserializationContext.a(jsonArray.q(i),itemType));
                            return list;
                        }
                        return new ArrayList();
                    }

                })
                .b();
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static JsonHelper getInstance(){
        if(instance == null){
            instance = new JsonHelper();
        }
        return instance;
    }

    public <T> T fromJson(String json,Class<T> classOfT){
        return gson.i(json, classOfT);
    }

    public <T> T fromJsonType(String json,Type classOfT){
        return gson.j(json, classOfT);
    }

    public String toJson(Object object){
        return gson.r(object);
    }
}
