/*
 * Click listener that does nothing when a view is clicked.
 */
package com.quatafen.tt.act

import android.view.View

class EmptyClickListener internal constructor() : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
