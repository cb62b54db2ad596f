/*
 * Shows a list of FollowDB rows in a RecyclerView through a FansAdapter, in a fans, follow or
 * black-list mode taken from its arguments. Data comes in through arguments in onCreate, or later
 * through setData, updateData and refreshList. Each of these stores it in fields and pushes it to
 * the adapter only once one exists, and initViews builds the adapter from those fields. In
 * FansManageFragment, a set-then-confirm pair of click blocks lets the user pick one row as key
 * user, sent through toggleKeyUser and applied by observer. A companion slot holds one shared
 * instance, handed out by newInstance and cleared in onDestroy.
 */
package app.fans

import app.adapter.FansAdapter
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.FollowCallback
import com.quatafen.tt.R
import com.quatafen.tt.act.ChannelAct
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.modules.CommonResult
import com.quatafen.tt.modules.FollowDB
import com.quatafen.tt.modules.KeyUser
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import app.api.DbHelper
import app.listener.ItemClickListener
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.BackgroundTask
import app.util.LoadingUtils
import app.util.SessionManager
import app.util.Toasts
import java.util.ArrayList
import java.util.Observable
import java.util.Observer

/**
 * 粉丝/关注/黑名单的列表展示.
 */
open class FansListFragment2 : BaseFragment(), ItemClickListener {

	private var refreshLayout: SmartRefreshLayout? = null
	private var recyclerView: RecyclerView? = null
	var adapter: FansAdapter? = null

	/**
	 * Forwarded to the adapter when one exists, and initViews also passes it to a new adapter, so
	 * it may be set before or after the view is built.
	 */
	var listCallback: FollowCallback? = null
		set(value) {
			field = value
			adapter?.setFollowCallback(value)
		}

	/**
	 * Starts on the fans tab and is replaced from arguments in restoreArguments.
	 */
	private var mode = com.quatafen.tt.act.FansAct.tabFans()

	/**
	 * On confirm this is set to the chosen uid before the server answers, so observer can hand it
	 * to the adapter on success.
	 */
	var keyUser: KeyUser? = null
	/**
	 * In FansManageFragment on the follow tab without a valid session uid, updateData replaces
	 * this with the list from DbHelper.
	 */
	var followList: ArrayList<FollowDB>? = null
	/** The members the user follows, as last given to refreshList; kept for an adapter made later. */
	private var followedList: ArrayList<FollowDB>? = null

	/** 设为关键用户区块 */
	var setKeyLayout: View? = null
	/** 设为关键用户确认区块 */
	var setKeyConfirmLayout: View? = null

	/** 黑名单中头提示区块 */
	private var blackHintLayout: View? = null
	private var blackHintText: TextView? = null
	/**
	 * Read from arguments only in black mode; updateData overwrites it and setData passes an empty
	 * string.
	 */
	private var uid: String? = ""

	override fun onAttach(context: Activity) {
		setHostActivity(context)
		super.onAttach(context)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Runs before onCreateView, so initViews builds the adapter with the restored mode and
		// list.
		restoreArguments(arguments)
	}

	/**
	 * 恢复 Arguments 的数据.
	 * @param bundle
	 */
	fun restoreArguments(bundle: Bundle?) {
		if (null != bundle) {
			// Falls back to the fans tab when the key is absent; FansManageFragment.newInstance
			// stores tabFollow here.
			mode = bundle.getInt(AppUtils.intentIntKey, com.quatafen.tt.act.FansAct.tabFans())
			followList = bundle.getSerializable(AppUtils.intentListKey) as ArrayList<FollowDB>?
			if (com.quatafen.tt.act.FansAct.tabBlack() == mode) {
				uid = bundle.getString(AppUtils.intentStringKey)
			}
		}
	}

	/**
	 * 是否有数据
	 * @return
	 */
	fun hasFollowList(): Boolean {
		return null != followList && followList!!.size > 0
	}

	override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(R.layout.fragment_list_fans, parent, false)

		initViews(view)

		return view
	}

	fun initViews(view: View) {
		setKeyLayout = view.findViewById(R.id.layoutSetKey)
		setKeyConfirmLayout = view.findViewById(R.id.layoutSetKeyConfirm)

		recyclerView = view.findViewById<View>(R.id.fans_recycler_view) as RecyclerView
		recyclerView!!.setHasFixedSize(true)

		refreshLayout = view.findViewById<View>(R.id.fans_refreshLayout) as SmartRefreshLayout
		// Pulling does nothing here; data arrives only through setData, updateData and
		// refreshList.
		refreshLayout!!.setEnableLoadMore(false)
		refreshLayout!!.setEnableRefresh(false)

		val linearLayoutManager = LinearLayoutManager(activity)
		linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
		recyclerView!!.setLayoutManager(linearLayoutManager)

		// First step of picking a key user: turns on row selection and swaps the set block for the
		// confirm block, and does nothing while there is no adapter.
		setKeyLayout?.setOnClickListener {
			if (null != adapter) {
				adapter!!.setSelectable(true)
				adapter!!.notifyDataSetChanged()
				setKeyLayout?.visibility = View.GONE
				setKeyConfirmLayout?.visibility = View.VISIBLE
			}
		}

		// In selection mode with a selected row, sends toggleKeyUser and shows a loading view that
		// observer hides; outside selection mode the click cancels back to the set block.
		setKeyConfirmLayout?.setOnClickListener {
			if (adapter!!.isSelectMode) {
				if (null != adapter) {
					if (null != adapter?.getSelectedItem()) {
						MyApp.getInstance().api.toggleKeyUser(adapter?.getSelectedItem()?.uid, observer)

						val `mUser` = adapter?.getSelectedItem()?.uid
						if (null == `keyUser`) {
							// With no key user yet, a new KeyUser is made with an empty second
							// field.
							keyUser = KeyUser(`mUser`, "")
						} else {
							keyUser?.uid = `mUser`
						}

						LoadingUtils.showLoading(activity, 0, false)
					}
				}
			} else {
				adapter!!.setSelectable(false)
				adapter!!.notifyDataSetChanged()

				setKeyLayout?.visibility = View.VISIBLE
				setKeyConfirmLayout?.visibility = View.GONE

			}
		}

		// Requires an attached activity. Built from the current fields, so data given before the
		// view existed, including followedList, shows up now.
		adapter = FansAdapter(activity!!, mode, this)
		adapter!!.setData(followList, keyUser)
		adapter?.setFollowCallback(listCallback)
		adapter!!.fillUidMap(followedList)

		recyclerView!!.setAdapter(adapter)

		blackHintLayout = view.findViewById(R.id.blackHintLayout)
		blackHintText = view.findViewById(R.id.hintBlack2)

		showBlackHint()
	}

	/**
	 * Reply to toggleKeyUser: it acts only when state is 1 and the result is a CommonResult.
	 * Status "2202" shows set_ok, hides the confirm block, gives keyUser to the adapter and ends
	 * selection; "4402" shows the server message; any other status is ignored.
	 */
	val observer = Observer { obs, _ ->
		LoadingUtils.hideLoading()

		val result = (obs as BaseObserver<*>).result

		if (obs.state == 1) {
			if (result != null) {
				if (result is CommonResult) {
					val commonResult = result
					if ("2202" == commonResult.status) {
						Toasts.showShortRes(activity, R.string.set_ok)

						if (null != setKeyConfirmLayout) {
							setKeyConfirmLayout!!.visibility = View.GONE
						}

						if (null != adapter) {
							adapter?.setKeyUser(keyUser)
							adapter?.setSelectable(false)
							adapter?.notifyDataSetChanged()
						}

					} else if ("4402" == commonResult.status) {
						Toasts.showShortText(activity, commonResult.msg)
					}
				}
			}
		}
	}

	fun setData(followList: ArrayList<FollowDB>?, keyUser: KeyUser?) {
		this.updateData(followList, keyUser, "")
	}

	/**
	 * The fields are always stored, but the adapter and blocks change only once initViews has
	 * created the adapter.
	 */
	fun updateData(followList: ArrayList<FollowDB>?, keyUser: KeyUser?, uid: String?) {
		this.followList = followList
		this.keyUser = keyUser
		this.uid = uid

		if (this.adapter != null) {
			val isFansManage = this is FansManageFragment

			if (isFansManage && com.quatafen.tt.act.FansAct.tabFollow() == mode) {
				if (!SessionManager.getInstance().isUidValid) {
					this.followList = DbHelper.listFollows() as ArrayList<FollowDB>?
				}
			}

			adapter?.setData(this.followList, this.keyUser)
			adapter?.notifyDataSetChanged()

			// Only FansManageFragment with a non-empty list gets the key-user blocks: with no key
			// user the set block shows, and with a key user whose uid is empty or null nothing
			// changes here.
			if (isFansManage) {
				if (null != this.followList && this.followList!!.size > 0) {
					if (null == this.keyUser) {
						setKeyLayout?.visibility = View.VISIBLE
						setKeyConfirmLayout?.visibility = View.GONE
					} else {
						if (null != this.keyUser?.uid && "" != this.keyUser?.uid) {
							// Scans the list off the main thread for a uid equal to the key user's
							// (case-sensitive), using isCancelled as the found flag. Example: key
							// uid "a" and list uids ["b","a"] gives a hit on the second row, so
							// both blocks are hidden; no hit shows the set block.
							object : BackgroundTask(this.activity) {
								override fun doInBackground() {
									val mUserUid = this@FansListFragment2.keyUser?.uid
									val list = this@FansListFragment2.followList
									if (null != list) {
										for (followDB in list) {
											// 关键用户仍在列表中时, 隐藏设定区块
											if (mUserUid.equals(followDB?.uid, ignoreCase = false)) {
												isCancelled = true
												break
											}// end of if
										}// end of for
									}// end of if
								}

								override fun onPostExecute() {
									if (isCancelled) {
										setKeyLayout?.visibility = View.GONE
										setKeyConfirmLayout?.visibility = View.GONE
									} else {
										setKeyLayout?.visibility = View.VISIBLE
										setKeyConfirmLayout?.visibility = View.GONE
									}// end of if
								}
							}.execute()
						}// end of if
					}// end of if
				}// end of if

			} else {
				setKeyLayout?.visibility = View.GONE
				setKeyConfirmLayout?.visibility = View.GONE
			}// end of if
		}// end of if

		// Runs even before the view exists; then the hint views are null and nothing is shown.
		showBlackHint()
	}// end of function


	/**
	 * 刷新 FollowDB 的数据.
	 *
	 * @param followList
	 */
	fun refreshList(followList: ArrayList<FollowDB>?) {
		// Kept in a field so initViews can apply it to an adapter built later.
		followedList = followList
		if (null != adapter) {
			adapter!!.fillUidMap(followList)
		}// end of if
	}

	/**
	 * Only in black mode with uid parsing above zero, formats R.string.inblack with uid, e.g. uid
	 * "123", and shows the block. Nothing here hides it again.
	 */
	fun showBlackHint() {
		if (com.quatafen.tt.act.FansAct.tabBlack() == mode) {
			if (AppUtils.parseIntOrZero(uid) > 0) {
				val context = this.context
				if (null != context) {
					val text = context.getResources().getString(R.string.inblack)
					if (null != blackHintText) {
						blackHintText!!.text = String.format(text, uid)
					}// end of if

					blackHintLayout?.visibility = View.VISIBLE
				}// end of if
			}// end of if
		}// end of if
	}

	override fun onResume() {
		Log.e(TAG, "onResume")
		super.onResume()
	}

	override fun update(observable: Observable?, o: Any?) {
		// Only hides the loading view.
		LoadingUtils.hideLoading()
		observable as BaseObserver<*>
	}

	override fun onRefresh(view: PulltoRefreshView?) {
	}

	override fun onLoadMore(view: PulltoRefreshView?) {

	}

	/**
	 * Opens ChannelAct for the tapped row's uid; rows the adapter returns as null are skipped.
	 */
	override fun onItemClick(childView: View?, position: Int) {
		if (null != adapter) {
			val followGroupDB = adapter!!.getItem(position)
			if (null != followGroupDB) {
				ChannelAct.launch(followGroupDB.uid, activity)
			}// end of if
		}// end of if
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onDestroy() {
		// Frees the shared slot so the next newInstance builds a fresh fragment.
		instance = null
		super.onDestroy()
	}

	companion object {
		private val TAG = "NewsListFragment"

		/** 可以用于判断是否初始化了 */
		private var instance: FansListFragment2? = null

		fun setInstance(fragment: FansListFragment2?) {
			FansListFragment2.instance = fragment
		}

		fun getInstance(): FansListFragment2? {
			return instance
		}

		/**
		 * 新建一个实例.
		 *
		 * @return
		 */
		fun newInstance(followList: ArrayList<FollowDB>?, keyUser: KeyUser?): FansListFragment2? {
			// Once an instance exists it is returned as is, so a later call's followList and
			// keyUser are not applied.
			if (null == getInstance()) {
				val args = Bundle()
				args.putInt(AppUtils.intentIntKey, com.quatafen.tt.act.FansAct.tabFans())
				args.putSerializable(AppUtils.intentListKey, followList)
				args.putSerializable(AppUtils.intentObjKey, keyUser)

				setInstance(FansListFragment2())
				getInstance()?.arguments = args
			}
			return getInstance()
		}

	}
}
