/*
 * Wraps six count strings as serializable data and turns each into a flag by comparing its parsed
 * value with zero.
 */
package com.quatafen.tt.modules

import app.util.AppUtils
import java.io.Serializable

data class DialogData(
    var pm: String?,
    var share: String?,
    var reply: String?,
    var fans: String?,
    var task: String?,
    var ling: String?
) : Serializable{
    fun isPmMsg(): Boolean = AppUtils.parseIntOrZero(pm) > 0
    fun isShareMsg(): Boolean = AppUtils.parseIntOrZero(share) > 0
    fun isReplyMsg(): Boolean = AppUtils.parseIntOrZero(reply) > 0
    fun isFansMsg(): Boolean = AppUtils.parseIntOrZero(fans) > 0
    fun isTaskMsg(): Boolean = AppUtils.parseIntOrZero(task) > 0
    fun isLingMsg(): Boolean = AppUtils.parseIntOrZero(ling) > 0
    /**
     * task and ling are left out here: ling alone drives isShowMain, and task feeds neither check.
     */
    fun isShowMy(): Boolean = isPmMsg() || isReplyMsg() || isShareMsg() || isFansMsg()
    fun isShowMain(): Boolean = isLingMsg()
}
