/*
 * Looks up the two act_feedback fields by id on every read, without caching.
 */
package kotlinx.android.synthetic.main.act_feedback

import android.app.Activity
import android.widget.EditText
import com.quatafen.tt.R

val Activity.editText: EditText get() = findViewById(R.id.editText)
val Activity.editTextEmail: EditText get() = findViewById(R.id.editTextEmail)
