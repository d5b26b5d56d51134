/*
 * Holds the Application from init; reading app before init throws.
 */
package com.veltatia.utils

import android.app.Application

// 全局持有Application
object AppUtils {

    lateinit var app: Application
        private set

    fun init(application: Application) {
        app = application
    }
}
