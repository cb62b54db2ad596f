/*
 * Lets the user choose male, female or secret and save the choice. onCreate reads the three
 * localized labels and attaches the row listeners. It then clicks whichever row matches the value
 * stored under KEY_SEX, so the screen opens with that row checked. The save button sends
 * selectedSex through the api and shows loading. update hides the loading and, on status 2001,
 * stores the new value under KEY_SEX before toasting.
 */
package com.quatafen.tt.act

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.observe.BaseObserver
import app.util.LoadingUtils
import app.util.SessionManager
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.CommonResult
import java.util.Observable

class SexAct : BaseActivity() {

	companion object {

		fun start(context: Context?) {
			if (context == null) return
			val intent = Intent(context, SexAct::class.java)
			context.startActivity(intent)
		}
	}

	/**
	 * These hold the localized labels read in onCreate. The stored value is compared against them
	 * to pick the first row, so the saved value is the same label text that the rows assign to
	 * selectedSex.
	 */
	private var maleLabel = ""
	private var femaleLabel = ""
	private var secretLabel = ""
	/**
	 * Null until a row is clicked. onCreate always clicks one row, so by the time save can be
	 * tapped it holds one of the three label strings.
	 */
	var selectedSex: String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.act_sex)

		// The labels are read before the when match below, which compares the stored value against
		// them.
		maleLabel = resources.getString(R.string.male)
		femaleLabel = resources.getString(R.string.female)
		secretLabel = resources.getString(R.string.secret)

		val titleTV = findViewById<TextView>(R.id.textViewTitle)
		titleTV.setText(R.string.sex)
		val rightTV = findViewById<TextView>(R.id.textViewOperate)
		rightTV.setText(R.string.save)
		rightTV.setTextColor(resources.getColor(R.color.app_w_c))
		rightTV.visibility = View.VISIBLE
		// Sends whatever selectedSex holds, together with this activity. The loading indicator
		// shown here is hidden at the start of update.
		rightTV.setOnClickListener {
			val my = MyApp.getInstance().api
			my.updateSex(selectedSex, this)
			LoadingUtils.showLoading(this, 0, false);
		}

		// each row selects its value and shows only its own check mark
		findViewById<RelativeLayout>(R.id.layoutMale).setOnClickListener {
			selectedSex = resources.getString(R.string.male)
			findViewById<ImageView>(R.id.imageViewMale).visibility = View.VISIBLE
			findViewById<ImageView>(R.id.imageViewFemale).visibility = View.INVISIBLE
			findViewById<ImageView>(R.id.imageViewSecret).visibility = View.INVISIBLE
		}
		findViewById<RelativeLayout>(R.id.layoutFemale).setOnClickListener {
			selectedSex = resources.getString(R.string.female)
			findViewById<ImageView>(R.id.imageViewMale).visibility = View.INVISIBLE
			findViewById<ImageView>(R.id.imageViewFemale).visibility = View.VISIBLE
			findViewById<ImageView>(R.id.imageViewSecret).visibility = View.INVISIBLE
		}
		findViewById<RelativeLayout>(R.id.layoutSecret).setOnClickListener {
			selectedSex = resources.getString(R.string.secret)
			findViewById<ImageView>(R.id.imageViewMale).visibility = View.INVISIBLE
			findViewById<ImageView>(R.id.imageViewFemale).visibility = View.INVISIBLE
			findViewById<ImageView>(R.id.imageViewSecret).visibility = View.VISIBLE
		}

		// This runs after the three row listeners are set, because callOnClick only invokes a
		// listener that is already attached. A value that matches no label, including a missing
		// one, falls to the secret row. Example: a stored female label clicks layoutFemale, which
		// leaves only imageViewFemale visible.
		val setValue = SessionManager.getInstance().getStringOrEmpty("KEY_SEX")

		when (setValue) {
			maleLabel -> findViewById<RelativeLayout>(R.id.layoutMale).callOnClick()
			femaleLabel -> findViewById<RelativeLayout>(R.id.layoutFemale).callOnClick()
			secretLabel -> findViewById<RelativeLayout>(R.id.layoutSecret).callOnClick()
			else -> findViewById<RelativeLayout>(R.id.layoutSecret).callOnClick()
		}
	}

	override fun initView() {
	}

	override fun loadData() {
	}

	override fun update(observable: Observable?, obj: Any?) {
		LoadingUtils.hideLoading()

		// update expects a BaseObserver. State 1 means a result came back; any other state shows
		// the network failure toast.
		val observe = observable as BaseObserver<*>
		val positionTag = observe.state

		when (positionTag) {
			1 -> {
				// success turns false only when the result is not a CommonResult. A CommonResult
				// whose status is not 2001 shows change_fail instead of the network message.
				var success = true
				val res = observe.result
				if (res is CommonResult) {
					val r = res
					if ("2001" == r.status) {
						// The value is persisted only on status 2001, so reopening the screen
						// preselects this row through the match in onCreate.
						SessionManager.getInstance().putString("KEY_SEX", selectedSex)
						Toast.makeText(this, R.string.change_ok, Toast.LENGTH_SHORT).show()
					} else {
						Toast.makeText(this, R.string.change_fail, Toast.LENGTH_SHORT).show()
					}
				} else success = false

				if (!success) {
					Toast.makeText(this, R.string.network_fail_normal, Toast.LENGTH_SHORT).show()
				}
			}
			else -> Toast.makeText(this, R.string.network_fail_normal, Toast.LENGTH_SHORT).show()
		}
	}
}
