/*
 * Shows a list of BBSTopResult items passed in as fragment arguments, with no network loading of
 * its own. The companion keeps two separate cached fragments. newInstance fills altInstance with
 * BBSTopAct.thisTab, and newAltInstance fills instance with BBSTopAct.lastTab. onCreate reads the
 * list from the arguments, and initViews hands it to a BbsTopAdapter. setItems can replace the
 * list later.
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
import app.adapter.BbsTopAdapter
import app.listener.ItemClickListener
import app.util.AppUtils
import app.util.LoadingUtils
import com.quatafen.tt.R
import com.quatafen.tt.act.BBSTopAct
import com.quatafen.tt.modules.BBSTopResult
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import java.util.Observable

open class BBSTopFragment(
) : BaseFragment(), ItemClickListener  {

    companion object {
        private var TAG: String = "BBSTopFragment"
        var instance: BBSTopFragment? = null
        /**
         * Cache used by newInstance; kept apart from instance so the two tabs do not overwrite
         * each other.
         */
        var altInstance: BBSTopFragment? = null

        /**
         * This fills altInstance with the home tab, while newAltInstance fills instance. Each
         * cache is cleared in onDestroy when its own fragment is destroyed.
         */
        fun newInstance(items: ArrayList<BBSTopResult.Item>?): BBSTopFragment? {
            if (altInstance == null) {
                val args: Bundle = Bundle()
                args.putInt(AppUtils.intentIntKey, BBSTopAct.thisTab)
                args.putSerializable(AppUtils.intentListKey, items)
                altInstance = BBSTopFragment()
                altInstance?.arguments = args
            }
            return altInstance
        }

        /**
         * comments is stored only when instance is empty. Later calls return the cached fragment
         * unchanged, so new data has to be passed in through setItems.
         */
        fun newAltInstance(comments: ArrayList<BBSTopResult.Item>?): BBSTopFragment? {
            if (instance == null) {
                val args: Bundle = Bundle()
                args.putInt(AppUtils.intentIntKey, BBSTopAct.lastTab)
                args.putSerializable(AppUtils.intentListKey, comments)
                instance = BBSTopFragment()
                instance?.arguments = args
            }
            return instance
        }
    }

    private var recyclerView: RecyclerView? = null
    private var adapter: BbsTopAdapter? = null

    // Data Members
    private var items: ArrayList<BBSTopResult.Item>? = null
    private val tabType: Int = BBSTopAct.lastTab
    /**
     * A null bundle leaves items as they were. The list is cast from the Serializable without a
     * check.
     */
    fun readArguments(args: Bundle?) {
        if (args != null) {
            // read tab type and list
            val tabType: Int = args.getInt(AppUtils.intentIntKey, BBSTopAct.lastTab)
            items = args.getSerializable(AppUtils.intentListKey) as ArrayList<BBSTopResult.Item>?
        }
    }

    /**
     * Returns false for both a null list and an empty list.
     */
    fun hasItems(): Boolean {
        return items != null && items!!.size > 0
    }

    fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView!!.setHasFixedSize(true)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView!!.layoutManager = layoutManager
        adapter = BbsTopAdapter(getHostActivity()!!)
        // items was already filled by readArguments in onCreate, which runs before onCreateView
        // calls this.
        adapter?.items = items

        recyclerView!!.adapter = adapter
    }

    /**
     * Before the view exists, this only stores the list, and initViews later passes it on. Once
     * the adapter exists, the new list is set on it and the whole list is redrawn.
     */
    fun setItems(comments: ArrayList<BBSTopResult.Item>?) {
        items = comments
        if (adapter != null) {
            adapter?.items = items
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
        val view: View = inflater.inflate(R.layout.fragment_bbs_top, container, false)
        initViews(view)
        return view
    }

    /**
     * The identity checks mean destroying one tab's fragment clears only its own cache entry,
     * never the other one or a newer fragment.
     */
    override fun onDestroy() {
        if (instance === this) instance = null
        if (altInstance === this) altInstance = null
        super.onDestroy()
    }

    override fun onResume() {
        Log.e(TAG, "onResume")
        super.onResume()
    }

    /**
     * This fragment makes no requests, so update only hides the loading overlay.
     */
    override fun update(o: Observable?, arg: Any?) {
        LoadingUtils.hideLoading()
    }

    override fun onItemClick(view: View?, positions: Int) {}

    override fun onRefresh(view: PulltoRefreshView?) {

    }

    override fun onLoadMore(view: PulltoRefreshView?) {

    }
}
