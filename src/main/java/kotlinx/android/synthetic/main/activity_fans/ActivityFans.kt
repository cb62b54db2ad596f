/*
 * Views of activity_fans, a radio group and its three buttons, looked up by id on every read.
 */
package kotlinx.android.synthetic.main.activity_fans

import android.app.Activity
import android.widget.RadioButton
import android.widget.RadioGroup
import com.quatafen.tt.R

val Activity.radio_group: RadioGroup get() = findViewById(R.id.radio_group)
val Activity.rb_fans: RadioButton get() = findViewById(R.id.rb_fans)
val Activity.rb_follow: RadioButton get() = findViewById(R.id.rb_follow)
val Activity.rb_black: RadioButton get() = findViewById(R.id.rb_black)
