package com.veltatia.utils

import android.app.Application

// 全局持有Application
object AppUtils {

    @get:JvmName("app")
    lateinit var app: Application
        private set

    fun init(application: Application) {
        app = application
    }

    fun getApp(): Application = app
}
