/*
 * Describes one reply record for Gson to deserialize, where several fields accept either of two
 * JSON key names, and exposes string counts as computed integers.
 */
package com.quatafen.tt.modules

import com.google.gson.annotations.SerializedName
import app.util.AppUtils
import java.io.Serializable

/**
 * Alternate names let one class read payloads keyed by from_/to_ prefixes or by title; up_floor
 * and r_pic are non-nullable, unlike the other fields.
 */
data class ReplyItem(
	@SerializedName(alternate = ["from_rid"], value = "rid")
	var rid: String?,
	var nid: String?,
	@SerializedName(alternate = ["to_rid"], value = "uprid")
	var uprid: String?,
	var rootrid: String?,
	var rtitle: String?,
	@SerializedName(alternate = ["from_uid"], value = "uid")
	var uid: String?,
	@SerializedName(alternate = ["from_username"], value = "username")
	var username: String?,
	var usergrade: String?,
	var replies: String?,
	var dateline: String?,
	var country_id: String?,
	var del_status: String?,
	var likes: String?,
	var likestop: String?,
	var dislike: String?,
	@SerializedName(alternate = ["from_subject", "title"], value = "r_content")
	var r_content: String?,
	@SerializedName(alternate = ["to_subject"], value = "up_content")
	var up_content: String?,
	var up_del_status: String?,
	@SerializedName(alternate = ["to_username"], value = "up_username")
	var up_username: String?,
	var up_dateline: String?,
	@SerializedName(alternate = ["to_uid"], value = "up_uid")
	var up_uid: String?,
	var up_size: String?,
	var floor: String?,
	var up_floor: String,
	var r_pic: String,
	var cid: String?,
    var content: String?,
    var size: String?,
    var layers: String?,
    var subject: String?,
    var tid: String?,
    var label: String?
) : Serializable {
    /**
     * Recomputed from layers on every read, so later assignments to the var layers are reflected
     * without caching.
     */
    val layersInt: Int get() = AppUtils.parseIntOrZero(layers)
    /**
     * Same per-read conversion, applied to size.
     */
    val sizeInt: Int get() = AppUtils.parseIntOrZero(size)
    /**
     * Same per-read conversion, applied to up_size.
     */
    val upSizeInt: Int get() = AppUtils.parseIntOrZero(up_size)
}
