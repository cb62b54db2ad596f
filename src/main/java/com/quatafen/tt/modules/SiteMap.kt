/*
 * Turns the server's board groups into BBSItem records and keeps four stores in step: the
 * in-memory list, the id map, the database table and the app-wide map. initBBSItemList rebuilds
 * only when the site map's string form differs from the one last saved in SessionManager. On a
 * first-time setup, initDefautLinkBBSItemList fills bbsitemLinkInfoHashMap before the rebuild so
 * that default boards come out enabled. Later runs copy enable and order from the stored rows
 * instead. Rows whose ids no longer appear are deleted.
 */
package com.quatafen.tt.modules

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.api.DbHelper
import app.util.AppUtils
import app.util.SessionManager
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.fragment.MainTabLayout

data class SiteMap(
    var ParkId: String? = "",
    var ParkUidNum: String? = "",
    var ShareId: String? = "",
    var bbslist: ArrayList<BBSListItem> = ArrayList<BBSListItem>(),
    var news_tmp_name: String? = "",
    var status: String? = "",
    var user_country: String? = "",
    var default_link: ArrayList<String> = ArrayList<String>(),
    var dialog: DialogData? = null
) {

    var bbsitemList: MutableList<BBSItem>? = null
    var bbsitemHashMap = HashMap<String, BBSItem>()
    // 仅用于 加载默认板块自动选中
    var bbsitemLinkInfoHashMap = HashMap<String, BBSItem>()

    init {
        bbsitemList = ArrayList()
    }

    /**
     * Locking on this SiteMap keeps one call's clearing and refilling of the shared list and map
     * from interleaving with another call's.
     */
    @Synchronized
    fun initBBSItemList(context: Context): List<BBSItem>? {
        val bbslist = this.bbslist
        // The data-class toString serves as the fingerprint, because equal group contents give
        // equal strings. An identical fingerprint returns null, so null means nothing was rebuilt.
        val bbsData = bbslist.toString()
        val lastBBSList = SessionManager.getInstance().bbsList
        if (!TextUtils.isEmpty(lastBBSList)) {
            Log.i("SiteMap", "lastBBSList compare")
            if (bbsData != null) {
                // Unchanged site map: nothing to rebuild
                if (bbsData.equals(lastBBSList)) {
                    return null
                }
                SessionManager.getInstance().putBbsList(bbsData)
            }
        } else {
            SessionManager.getInstance().putBbsList(bbsData)
        }

        Log.i("SiteMap", "write sitemap")

        // The flag is written true only at the end, when at least one default board matched. Until
        // then every changed site map applies the defaults again.
        val isInitDefautLink = SessionManager.getInstance().getBoolean("KEY_IS_INIT_DEFAULT_BBS").not()
        if (isInitDefautLink) {
            initDefautLinkBBSItemList()
        }

        // Read old stored rows from DB
        val oldBBSItemHashMap = HashMap<String, BBSItem>()
        val dao = MyApp.getDaoSession()
        val bbsItemDao = dao.bbsItemDao
        // The rows are loaded before the rebuild so that old enable and order values can be copied
        // and stale rows found afterwards.
        val bbsItems: List<BBSItem>? = bbsItemDao.loadAll()
        if (bbsItems != null && bbsItems.size > 0) {
            for (i in 0 until bbsItems.size) {
                val node = bbsItems[i]
                if (node != null && !TextUtils.isEmpty(node.bbsid)) {
                    oldBBSItemHashMap.put(node.bbsid, node)
                }
            }
        }

        // reset memory state (no db)
        bbsitemList?.clear()
        bbsitemHashMap?.clear()

        var isFound = 0
        if (bbslist != null) {
            for (j in 0 until bbslist.size) {
                val item = bbslist[j]

                if (item != null && item.list != null && item.list.size > 0) {
                    for (i in 0 until item.list.size) {
                        val info = item.list[i]
                        if (info != null) {
                            // Entries are expected as id|name, for example "12|News" gives bbsid
                            // 12 and bbsname News. Entries with fewer than two parts, and ids for
                            // which AppUtils.isTypeFortyNine is true, are skipped.
                            val bbs = info.split("|")
                            if (bbs.size > 1) {
                                if (AppUtils.isTypeFortyNine(bbs[0]).not()) {

                                    val bbsItem = BBSItem()
                                    bbsItem.bbsid = bbs[0]
                                    bbsItem.bbsname = bbs[1]
                                    bbsItem.typeid = item.id

                                    // On a default run the stored settings are ignored. Only
                                    // boards listed in default_link become enabled, and they take
                                    // their preset order.
                                    if (isInitDefautLink) {
                                        val defautBBSItem = bbsitemLinkInfoHashMap?.get(bbsItem.bbsid)
                                        if (defautBBSItem != null) {
                                            bbsItem.enable = 1
                                            bbsItem.order = defautBBSItem.order
                                            isFound = 1
                                        }
                                    } else {
                                        val oldItem = oldBBSItemHashMap.get(bbsItem.bbsid)
                                        if (oldItem != null) {
                                            bbsItem.enable = oldItem.enable
                                            bbsItem.order = oldItem.order
                                        }
                                    }

                                    bbsitemList!!.add(bbsItem)
                                    bbsitemHashMap.put(bbsItem.bbsid, bbsItem)

                                    // Each parsed board is written through to the database, so the
                                    // table follows the current site map.
                                    DbHelper.upsertBBSItem(bbsItem)
                                }
                            }
                        }
                    }
                }
            }
            // Remove stored items no longer present in the site map
            if (bbsItems != null && bbsItems.size > 0) {
                // The stored rows are checked against the freshly built bbsitemHashMap, so any id
                // missing from the new site map has its row deleted.
                for (i in 0 until bbsItems.size) {
                    val dbItem: BBSItem? = bbsItems[i]
                    if (dbItem != null && TextUtils.isEmpty(dbItem.bbsid).not()) {
                        val item1 = bbsitemHashMap?.get(dbItem.bbsid)
                        if (item1 == null) {
                            DbHelper.deleteBBSItem(dbItem.id)
                        }
                    }
                }
            }
        }
        MyApp.getInstance().bbsitemHashMap?.clear()
        // The app-wide map now points to this instance's map, so later calls on this SiteMap
        // change what the app sees.
        MyApp.getInstance().bbsitemHashMap = bbsitemHashMap

        MyApp.getInstance().refreshBbsItems()

        if (isFound.equals(1)) {
            SessionManager.getInstance().putBoolean("KEY_IS_INIT_DEFAULT_BBS", true)
        }

        // The refresh call and the broadcast let the app and the tab UI reload the rebuilt boards.
        MainTabLayout.sendRefreshBroadcast(context)
        return this.bbsitemList
    }

    // 仅用于 加载默认板块自动选中
    fun initDefautLinkBBSItemList(): List<BBSItem> {
        val itemList: MutableList<BBSItem> = ArrayList()
        var default_link_position = 0
        if (default_link != null) {
            // Orders count down and are spent only on entries that are added, so the first link
            // ranks highest. With three links where the middle one is skipped, the added ones get
            // orders 2 and 1.
            default_link_position = default_link.size - 1
            for (info in default_link) {
                if (info != null) {
                    val bs = info.split("|")
                    if (bs.size > 1) {
                        if (!AppUtils.isTypeFortyNine(bs[0])) {
                            val item = BBSItem()
                            item.bbsid = bs[0]
                            item.bbsname = bs[1]
                            item.enable = 1
                            item.order = default_link_position
                            default_link_position -= 1
                            itemList.add(item)
                            bbsitemLinkInfoHashMap.put(item.bbsid, item)
                        }
                    }
                }
            }
        }
        return itemList
    }

    /**
     * One server group: its id becomes the typeid of every board parsed from its list of id|name
     * strings.
     */
    data class BBSListItem(
        var id: String?,
        var title: String?,
        var list: ArrayList<String> = ArrayList<String>(),
        var bbsitemList: ArrayList<BBSItem>? = ArrayList<BBSItem>()
    )
}
