/*
 * Holds the application Context, which stays null until init runs; storing applicationContext
 * keeps no Activity alive.
 */
package com.garlenor.niukoumanyou

import android.content.Context

/**
 * 应用配置管理：保存 Application 上下文
 */
object AppConfigManager {
    var appContext: Context? = null
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
    }
}
