/*
 * Base for fragments that observe API results and listen for pull-to-refresh. It keeps the
 * activity passed to onAttach for toasts, and clears the subclass view cache whenever the view is
 * destroyed.
 */
package app.fans

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import java.util.Observer

abstract class BaseFragment: Fragment() , Observer,
    PulltoRefreshView.OnRefreshListener,
    PulltoRefreshView.OnFooterRefreshListener {
    private var attachedActivity: Activity? = null
    open fun getHostActivity(): Activity? {
        return attachedActivity
    }

    open fun setHostActivity(activity: Activity?) {
        this.attachedActivity = activity
    }

    /**
     * Skips the toast when no activity has been attached or the text is empty.
     */
    fun showToast(str: String) {
        if (getHostActivity() != null && str != "") {
            Toast.makeText(getHostActivity(), str, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAttach(context: Activity) {
        setHostActivity(context)
        super.onAttach(context)
    }

    open fun clearViewCache() {}

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }
}
