/*
 * Application subclass whose instance property returns MyApp.getInstance().
 */
package com.quatafen.tt.act

import android.app.Application

open class App : Application() {
    override fun onCreate() {
        super.onCreate()
    }

    companion object {
        val instance: MyApp
            get() = MyApp.getInstance()
    }
}
