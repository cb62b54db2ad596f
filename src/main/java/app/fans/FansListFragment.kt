/*
 * Shows a list of BBSItemFollow entries passed in as fragment arguments, with pull-to-refresh and
 * load-more turned off. The companion keeps two cached fragments: newInstance fills instance with
 * BBSFansAct.dislikeTab, and newAltInstance fills altInstance with BBSFansAct.likeTab. onCreate
 * reads the tab and list into pageType and follows, and initViews builds a FollowAdapter from
 * them. setFollows replaces the list later. Tapping a row opens BBSTopAct for that entry.
 */
package app.fans

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FollowAdapter
import app.listener.ItemClickListener
import app.util.AppUtils
import app.util.LoadingUtils
import com.quatafen.tt.R
import com.quatafen.tt.act.BBSFansAct
import com.quatafen.tt.act.BBSTopAct
import com.quatafen.tt.modules.BBSItemFollow
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Observable

open class FansListFragment(
) : BaseFragment(), ItemClickListener {

    companion object {
        private var TAG: String = "NewsListFragment"
        var instance: FansListFragment? = null
        var altInstance: FansListFragment? = null

        /**
         * follows is used only on first creation; later calls return the cached fragment with its
         * old arguments. The tab value is stored with putSerializable as a boxed Int, which getInt
         * in readArguments still reads.
         */
        fun newInstance(follows: ArrayList<BBSItemFollow>?): FansListFragment? {
            if (instance == null) {
                val args: Bundle = Bundle()
                args.putSerializable(AppUtils.intentIntKey, BBSFansAct.dislikeTab)
                args.putSerializable(AppUtils.intentListKey, follows)
                instance = FansListFragment()
                instance?.arguments = args
            }
            return instance
        }

        /**
         * Fills altInstance and marks it with likeTab, the same value pageType falls back to when
         * no tab is stored.
         */
        fun newAltInstance(comments: ArrayList<BBSItemFollow>?): FansListFragment? {
            if (altInstance == null) {
                val args: Bundle = Bundle()
                args.putSerializable(AppUtils.intentIntKey, BBSFansAct.likeTab)
                args.putSerializable(AppUtils.intentListKey, comments)
                altInstance = FansListFragment()
                altInstance?.arguments = args
            }
            return altInstance
        }
    }

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: FollowAdapter? = null

    // Data Members
    private var pageType = BBSFansAct.likeTab
    private var follows: ArrayList<BBSItemFollow>? = null
    /**
     * A null bundle keeps the default likeTab and leaves the list as it was. The list is cast
     * without a check.
     */
    fun readArguments(args: Bundle?) {
        if (args != null) {
            // read page type and list
            pageType = args.getInt(AppUtils.intentIntKey, BBSFansAct.likeTab)
            follows = args.getSerializable(AppUtils.intentListKey) as ArrayList<BBSItemFollow>?
        }
    }

    /**
     * Returns false for both a null list and an empty list.
     */
    fun hasFollows(): Boolean {
        return follows != null && follows!!.size > 0
    }

    fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView!!.setHasFixedSize(true)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        // With refresh and load-more turned off, the list changes only through the arguments or
        // setFollows.
        refreshLayout!!.setEnableRefresh(false)
        refreshLayout!!.setEnableLoadMore(false)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView!!.layoutManager = layoutManager
        adapter = FollowAdapter(getHostActivity()!!, pageType, this)
        adapter?.items = follows
        adapter!!.setOnItemClickListener(this)
        recyclerView!!.adapter = adapter
    }

    /**
     * Before the view exists, this only stores the list for initViews. After that, the new list is
     * set on the adapter and the whole list is redrawn.
     */
    fun setFollows(comments: ArrayList<BBSItemFollow>?) {
        follows = comments
        if (adapter != null) {
            adapter?.items = follows
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Activity) {
        setHostActivity(context)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Load arguments
        readArguments(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_list_fans, container, false)
        initViews(view)
        return view
    }

    override fun onResume() {
        Log.e(TAG, "onResume")
        super.onResume()
    }

    /**
     * The identity checks clear only the cache entry that still points to this fragment.
     */
    override fun onDestroy() {
        if (instance === this) instance = null
        if (altInstance === this) altInstance = null
        super.onDestroy()
    }

    override fun update(o: Observable?, arg: Any?) {
        LoadingUtils.hideLoading()
    }

    /**
     * Rows with no item at that position are ignored. Otherwise BBSTopAct is opened with the
     * entry's bbsid and sitaname.
     */
    override fun onItemClick(view: View?, positions: Int) {
        if (adapter != null) {
            val follow: BBSItemFollow? = adapter?.getItem(positions)
            if (follow != null) {
                BBSTopAct.navigate(follow.bbsid, follow.sitaname)
            }
        }
    }

    override fun onRefresh(view: PulltoRefreshView?) {

    }

    override fun onLoadMore(view: PulltoRefreshView?) {

    }
}
