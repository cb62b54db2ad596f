/*
 * Fragment subclass whose companion posts a tag on the event bus under a fixed topic, ignoring
 * null tags.
 */
package com.quatafen.tt.fragment

import app.util.EventBus

class GygTabLayoutFragment : MainTabLayout() {
    companion object {
        fun saveTag(tag: String?) {
            if (null == tag) return
            EventBus.getInstance().post(gygTag, tag)
        }

        val gygTag = "GygTabLayout"
        val gygDirectTag = gygTag + "Direct"
    }

}
