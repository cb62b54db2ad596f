/*
 * Wraps one Gson instance set up to tolerate mismatched JSON when reading strings and array lists,
 * exposed through a lazily created shared instance. BaseObserver uses fromJsonType to turn
 * response bodies into the requested Type.
 */
package app.observe;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

public class JsonHelper {
    private Gson gson = null;
    private static JsonHelper instance;
    public JsonHelper(){
        // serializeNulls makes toJson write null fields as explicit nulls instead of omitting
        // them.
        gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapterFactory(
                        new StringAdapterFactory()
                )
                .registerTypeAdapter(String.class,new JsonDeserializer<String>() {

                    @Override
                    public String deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
                            throws JsonParseException {
                        // A JSON object or array in a String field makes getAsString throw, and
                        // the field becomes an empty string instead of failing the whole parse.
                        try {
                            return jsonElement.getAsString();
                        } catch (Exception e) {
                            return "";
                        }
                    }
                })
                .registerTypeAdapter(ArrayList.class, new JsonDeserializer<ArrayList>() {
                    @Override
                    public ArrayList deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
                            throws JsonParseException {

                        // Any non-array value, such as an object or a string, becomes an empty
                        // list.
                        if(jsonElement.isJsonArray()){
                            JsonArray jsonArray = jsonElement.getAsJsonArray();
                            // Requires a parameterized type: for ArrayList<Item> the item type is
                            // Item, and each array element is converted through the context, so a
                            // two-element array yields two Items.
                            Type itemType = ((ParameterizedType)type).getActualTypeArguments()[0];
                            ArrayList list = new ArrayList();
                            for(int i=0;i<jsonArray.size();i++)
                                list.add(jsonDeserializationContext.deserialize(jsonArray.get(i),itemType));
                            return list;
                        }
                        return new ArrayList();
                    }

                })
                .create();
    }

    public static JsonHelper getInstance(){
        // Created on first use; later calls return the same instance.
        if(instance == null){
            instance = new JsonHelper();
        }
        return instance;
    }

    public <T> T fromJson(String json,Class<T> classOfT){
        return gson.fromJson(json, classOfT);
    }

    /**
     * Takes a full Type, so generic targets keep their type arguments, unlike fromJson with a
     * Class.
     */
    public <T> T fromJsonType(String json,Type classOfT){
        return gson.fromJson(json, classOfT);
    }

    public String toJson(Object object){
        return gson.toJson(object);
    }
}
