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
    /**
     * Each flag is true only when its parsed count is above zero.
     */
    fun isPmMsg(): Boolean = AppUtils.parseInt(pm) > 0
    fun isShareMsg(): Boolean = AppUtils.parseInt(share) > 0
    fun isReplyMsg(): Boolean = AppUtils.parseInt(reply) > 0
    fun isFansMsg(): Boolean = AppUtils.parseInt(fans) > 0
    fun isTaskMsg(): Boolean = AppUtils.parseInt(task) > 0
    fun isLingMsg(): Boolean = AppUtils.parseInt(ling) > 0
    /**
     * Task and ling counts never affect this; ling alone drives isShowMain.
     */
    fun isShowMy(): Boolean = isPmMsg() || isReplyMsg() || isShareMsg() || isFansMsg()
    fun isShowMain(): Boolean = isLingMsg()
}
