/*
 * Gift response naming sender and recipient, with gold account and gift types; gift_list reads the
 * gift_list or gift key.
 */
package com.quatafen.tt.modules

import com.google.gson.annotations.SerializedName

data class ShowGiftResult (
    val from_name: String?,
    @SerializedName(value = "gift_list", alternate = ["gift"])
    val gift_list: ArrayList<Gift>,
    val gold_account: String?,
    val status: String?,
    val to_name: String?,
    val gift_type: ArrayList<String>?
)
