package app.observe;

import z4.v_2;
import z4.w_2;

public class StringAdapterFactory<T> implements w_2 {

    /**
     * Returns a StringAdapter for String types, or null for any other type.
     */
    @Override
    public <T> v_2<T> a(z4.f_2 gson, f5.a_2<T> type) {
        // Compared with !=, so only String itself matches, not subtypes.
        if (type.c() != String.class)
            return null;
        return (v_2<T>) new StringAdapter();
    }
}
