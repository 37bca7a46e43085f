/*
 * Keeps the running Application in a static field, set in onCreate, for access from anywhere in
 * the process.
 */
package com.game.number

import android.app.Application

class GApp : Application() {

    override fun onCreate() {
        super.onCreate()
        myApplicationInstance = this
    }

    companion object {
        lateinit var myApplicationInstance: GApp
            private set
    }
}
