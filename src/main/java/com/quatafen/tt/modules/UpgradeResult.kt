/*
 * Pairs an optional Android version and url record with a string list that defaults to empty.
 */
package com.quatafen.tt.modules

import java.util.ArrayList

data class UpgradeResult(var android: AndroidData?,
                         var index_bbs: ArrayList<String> = arrayListOf()) {

    data class AndroidData(var version: String?, var url: String?)
}
