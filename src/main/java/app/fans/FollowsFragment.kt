/*
 * A FansListFragment2 subclass with its own single cached instance in instance2. newInstance
 * stores FansAct.tabBlack(), the follow list and the nickname under the AppUtils intent keys, and
 * only the first call builds a fragment. getInstance returns the cache without creating one, so it
 * returns null before newInstance runs and after onDestroy has cleared the cache.
 */
package app.fans

import android.os.Bundle
import app.util.AppUtils
import com.quatafen.tt.act.FansAct
import com.quatafen.tt.modules.FollowDB

class FollowsFragment() : FansListFragment2() {


    companion object {
        private var instance2: FollowsFragment? = null

        fun newInstance(follows: ArrayList<FollowDB>?, nickname: String?): FollowsFragment? {
            if (instance2 == null) {
                val args: Bundle = Bundle()
                args.putSerializable(AppUtils.intentIntKey, FansAct.tabBlack())
                args.putSerializable(AppUtils.intentListKey, follows)
                args.putSerializable(AppUtils.intentStringKey, nickname)
                instance2 = FollowsFragment()
                instance2!!.setArguments(args)
            }
            return instance2
        }

        fun getInstance(): FollowsFragment? {
            return instance2
        }
    }

    override fun onDestroy() {
        instance2 = null
        super.onDestroy()
    }
}
