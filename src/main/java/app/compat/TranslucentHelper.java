/*
 * Asks the platform to turn an already-shown activity translucent by calling hidden Activity
 * methods through reflection. makeTranslucent picks the variant by API level: from Lollipop on, it
 * fetches the activity's current options and passes them along with a null listener; before
 * Lollipop, it calls the single-argument form with a null listener. Every reflective failure is
 * caught and dropped, so the call does nothing where the hidden methods are absent.
 */
package app.compat;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.os.Build.VERSION_CODES;

import java.lang.reflect.Method;

public class TranslucentHelper {

    public static void makeTranslucent(Activity from) {
        if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            makeTranslucentWithOptions(from);
        } else {
            makeTranslucentLegacy(from);
        }
    }

    private static void makeTranslucentWithOptions(Activity from) {
        try {
            // The options object is read from the activity itself, so the conversion is handed the
            // same options the activity already holds.
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(from);

            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            // The nested listener type is found by a name match on each declared class; if several
            // matched, the last one in the array wins.
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }

            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(from, null, options);
        } catch (Throwable t) {
            // hidden API not available; ignored
        }
    }

    public static void makeTranslucentLegacy(Activity from) {
        try {
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }

            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
            convertToTranslucent.setAccessible(true);
            // The null is wrapped in an array so reflection receives one null argument; a bare
            // null would be taken as an empty argument list.
            convertToTranslucent.invoke(from, new Object[] {null});
        } catch (Throwable t) {
            // hidden API not available; ignored
        }
    }
}
