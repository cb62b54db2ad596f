/*
 * Gson fills gift_list from the key gift_list or, as an alternate, gift; the other fields are
 * nullable strings.
 */
package com.quatafen.tt.modules

import com.google.gson.annotations.SerializedName

data class DoGiftResult(
    var status: String?,
    var msg: String?,
    var toUserName: String?,
    var account: String?,
    var todayspend: String?,
    var restspend: String?,
    @SerializedName(value = "gift_list", alternate = ["gift"]) val gift_list: ArrayList<Gift>
)
