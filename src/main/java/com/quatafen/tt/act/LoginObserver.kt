/*
 * An observer that ignores every update, for calls whose result needs no handling.
 */
package com.quatafen.tt.act

import java.util.Observable
import java.util.Observer

class LoginObserver internal constructor() : Observer {
    override fun update(o: Observable?, arg: Any?) {
        //just leave empty
    }
}
