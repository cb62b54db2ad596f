// The views of layout act_msg_send, as the removed Kotlin Android Extensions plugin declared them.
package kotlinx.android.synthetic.main.act_msg_send

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.quatafen.tt.R

val Activity.editText: EditText get() = findViewById(R.id.editText)
val Activity.textViewMyName: TextView get() = findViewById(R.id.textViewMyName)
val Activity.textViewManager: TextView get() = findViewById(R.id.textViewManager)
val Activity.textViewToUserName: TextView get() = findViewById(R.id.textViewToUserName)
