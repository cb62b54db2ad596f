/*
 * Notifies a listener when a FollowDB entry is added, removed or updated.
 */
package callback

import com.quatafen.tt.modules.FollowDB

// 回调接口
interface FollowCallback {
    fun onFollowAdded(item: FollowDB)
    fun onFollowRemoved(item: FollowDB)
    fun onFollowUpdated(item: FollowDB)
}
