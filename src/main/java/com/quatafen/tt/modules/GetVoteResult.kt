/*
 * Holds a vote response parsed from JSON, with a title, a button label, an over flag and a list of
 * option items.
 */
package com.quatafen.tt.modules

data class GetVoteResult(
		var btn_title: String? = "",
		var is_over: String? = "",
		var list: ArrayList<Item>? = ArrayList(),
		var status: String? = "",
		var title: String? = "",
		var v_id: String? = ""
) {
	
	data class Item(
			var index: String? = "",
			var label: String? = "",
			var result: String? = "",
			var `val`: String? = ""
	)
}
