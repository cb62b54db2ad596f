/*
 * A follow-tab variant that the base fragment detects with an `is` check, to turn on the key-user
 * blocks and the local follow-list fallback. Its companion keeps its own single-instance slot,
 * apart from the base one.
 */
package app.fans

import android.os.Bundle
import com.quatafen.tt.modules.FollowDB
import app.util.AppUtils
import java.util.ArrayList

class FansManageFragment : FansListFragment2() {
    override fun onDestroy() {
        // This clears its own static instance; super.onDestroy() then clears the base one.
        instance3 = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns the existing instance unchanged if there is one. The mode goes in through
         * putSerializable and is read back with getInt in restoreArguments.
         */
        fun newInstance(followList: ArrayList<FollowDB>?): FansManageFragment? {
            if (null == getInstance()) {
                val args = Bundle()
                args.putSerializable(AppUtils.intentIntKey, com.quatafen.tt.act.FansAct.tabFollow())
                args.putSerializable(AppUtils.intentListKey, followList)

                setInstance(FansManageFragment())
                getInstance()?.arguments = args
            }
            return getInstance()
        }

        /** 可以用于判断是否初始化了 */
        private var instance3: FansManageFragment? = null

        fun setInstance(fragment: FansManageFragment?) {
            FansManageFragment.instance3 = fragment
        }

        fun getInstance(): FansManageFragment? {
            return FansManageFragment.instance3
        }

    }
}
