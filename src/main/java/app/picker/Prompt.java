/*
 * Shows a message either as a short toast (any type but 1 or 2) or, for type 1, as a titled
 * dialog; type 2 shows nothing, and a null prompt is ignored.
 */
package app.picker;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zhihu.matisse.internal.ui.widget.IncapableDialog;

public class Prompt {
    private String message;
    private int type = 0;
    private String title;

    public Prompt(String m) {
        message = m;
    }

    public static void show2(Context ctx, Prompt p) {
        if (p == null) {
            return;
        }
        switch (p.type) {
            default:
                Toast.makeText(ctx, p.message, Toast.LENGTH_SHORT).show();
                break;
            case 1: {
                // For type 1 the context must be a FragmentActivity, or this cast throws; after
                // the dialog is shown, control falls into case 2, which only breaks.
                FragmentActivity activity = (FragmentActivity) ctx;
                IncapableDialog df = IncapableDialog.newInstance(p.title, p.message);
                df.show(activity.getSupportFragmentManager(), IncapableDialog.class.getName());

            }
            case 2:
                break;
        }
    }

}
