/*
 * Carries the outcome of sending a reply: required status and message, with other fields
 * defaulting to empty.
 */
package com.quatafen.tt.modules

data class PostReplySendResult(
	var status: String,
	var msg: String,
	var ParkUidNum: String? = "",
	var news_tmp_name: String? = "",
	var sitename: String? ="",
	var bbsid: String? ="",
	var recd_bbs : ArrayList<BBSItem?> ?= ArrayList<BBSItem?>()
)
