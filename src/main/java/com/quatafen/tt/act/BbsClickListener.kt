/*
 * Sends the id and name of the UserInfo.DiyBBS in a clicked view's tag to BBSTopAct.navigate, and
 * ignores views with no tag.
 */
package com.quatafen.tt.act

import android.view.View
import com.quatafen.tt.modules.UserInfo

class BbsClickListener internal constructor() : View.OnClickListener {
    override fun onClick(view: View?) {
        val item = (view?.tag as UserInfo.DiyBBS?) ?: return
        BBSTopAct.navigate(item.bbsid, item.bbsname)
    }
}
