/*
 * isDialogShowing returns a constant false, with no state behind it.
 */
package com.garlenor.niukoumanyou

/**
 * 内置广告弹窗管理：本应用中没有展示内置广告弹窗的代码，因此始终没有弹窗在展示
 */
object BuiltInAdManager {
    fun isDialogShowing(): Boolean = false
}
