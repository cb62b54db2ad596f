package app.observe;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class StringAdapterFactory<T> implements TypeAdapterFactory {

    /**
     * Returns a StringAdapter for String types, or null for any other type.
     */
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Compared with !=, so only String itself matches, not subtypes.
        if (type.getRawType() != String.class)
            return null;
        return (TypeAdapter<T>) new StringAdapter();
    }
}
