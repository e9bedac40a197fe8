/*
 * Holds the Application for code without a Context; init must run first, or getContext throws
 * because app is still unset.
 */
package com.evdanix.tool_core.helper

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils

object AppContextHolder {
    private lateinit var app: Application

    @JvmStatic
    fun init(app: Application) {
        this.app = app
        Utils.init(app)
    }

    @JvmStatic
    fun getContext(): Context = app
}
