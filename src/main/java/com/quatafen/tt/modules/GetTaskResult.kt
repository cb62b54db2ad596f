/*
 * Holds a task response parsed by Gson from JSON, with status, message, account figures, rankings,
 * user and dialog data, and the nested Info and ExtItem records below.
 */
package com.quatafen.tt.modules

import com.google.gson.annotations.SerializedName

data class GetTaskResult(
		var status: String? = "",
		var ParkId: String? = "",
		var ParkUidNum: String? = "",
		@field:SerializedName(value = "msg", alternate = ["message"])
		var message: String? = "",
		var account: String? = "",
		var info: Info?,
		var ext: ArrayList<ExtItem>? = null,
		var income_ytd: String? = "",
		var gold_total: String? = "",
		var usd: String? = "",
		var ranking: String? = "",
		var yst_ranking: String? = "",
		var monthIndex: String? = "",
		var income_list: ArrayList<String>? = ArrayList(),
		@field:SerializedName(value = "user_info", alternate = ["userInfo"])
		var userInfo: UserInfo? = null,
		var dialog: DialogData?,
		var news_tmp_name: String? = "",
		var ShareId: String? = "") {

	data class Info(
			var title1: String? = "",
			var content1: String? = "",
			var title2: String? = "",
			var content2: String? = "",
			var content3: String? = ""
	)

	data class ExtItem(
			var logo: String? = "",
			var title: String? = "",
			var content: String? = ""
	)
}
