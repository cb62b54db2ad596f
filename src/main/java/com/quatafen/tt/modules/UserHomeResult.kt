/*
 * Holds a user's home-screen data as a mutable data class whose nullable string fields default to
 * empty strings, with a nested gold account and a list of income strings.
 */
package com.quatafen.tt.modules

/**
 * dialog is the only parameter without a default, so every construction must pass it, even if only
 * null.
 */
data class UserHomeResult (
	var ParkId: String? = "",
	var ParkUidNum: String? = "",
	var ShareId: String? = "",
	var dialog: DialogData?,
	var goldAccount: GoldAccount? = GoldAccount(),
	var news_tmp_name: String? = "",
	var status: String? = "",
	var uid: String? = "",
	var userInfo: UserInfo? = null,
	var user_country: String? = "",
	var income_ytd: String? = "",
	var gold_total: String? = "",
	var usd: String? = "",
	var ranking: String? = "",
	var yst_ranking: String? = "",
	var monthIndex: String? = "",
	var income_list: ArrayList<String>? = ArrayList()
){
	/**
	 * The outer goldAccount defaults to a fresh instance of this class, whose money is an empty
	 * string.
	 */
	data class GoldAccount (
		var money: String? = ""
	)
}
