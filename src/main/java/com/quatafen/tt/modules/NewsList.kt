/*
 * Carries a list of ThreadListItem entries together with link, dialog and display-style data.
 */
package com.quatafen.tt.modules

/**
 * No property has a default, so every value must be given at construction.
 */
data class NewsList (
    var ParkId: String,
    var ParkUidNum: String,
    var ShareId: String,
    var news_tmp_name: String,
    var status: String,
    var threadlist: ArrayList<ThreadListItem>,
    var user_country: String,
    var nextStart: String,
    var linkInfo: LinkInfo,
    var dialog: DialogData,
    var title: String,
    var show_style:String
){

}
