/*
 * Stores and reads single values in the private app_data preferences, choosing the typed call from
 * the runtime type of the value or default.
 */
package com.veltatia.utils

import android.content.Context

// 应用级SharedPreferences读写
object SharedPreferencesUtil {

    private const val FILE_NAME = "app_data"

    /**
     * Looked up on each use, so AppUtils.init must run first.
     */
    private val sp get() = AppUtils.app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun putSPData(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * Other types are kept as text, so a default of 1.5 reads back the String "1.5", not a number.
     */
    fun getSPData(key: String, default: Any): Any = when (default) {
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Float -> sp.getFloat(key, default)
        is Boolean -> sp.getBoolean(key, default)
        else -> sp.getString(key, default.toString()) ?: default
    }
}
