/*
 * Builds the settings screen in code: a user-ID line, a chapter-cache size line and a clear-cache
 * button. The ID starts from the stored user_info uid. It is then refreshed by broadcasts with
 * action ACTION_USER_INFO_UPDATED, whose receiver is registered from onCreateView to
 * onDestroyView. Clearing goes through ChapterContentCacheManager and then reads the size again
 * from it.
 */
package com.garlenor.niukoumanyou

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * 设置 tab：显示用户 ID（随登录广播更新）和章节缓存大小，可清除缓存
 */
class SettingsFragment : Fragment() {

    private var userIdView: TextView? = null
    private var cacheSizeView: TextView? = null

    private val userInfoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the user_uid extra shows the logged-out text.
            showUserId(intent.getStringExtra("user_uid"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // 16 dp in pixels, e.g. density 2.0 gives 32 px at the sides and 96 px at the top.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad * 3, pad, pad)
        }
        userIdView = TextView(context).also { root.addView(it) }
        cacheSizeView = TextView(context).also { root.addView(it) }
        Button(context).apply {
            text = "清除缓存"
            setOnClickListener {
                ChapterContentCacheManager.clearAll(context)
                showCacheSize()
            }
            root.addView(this)
        }
        showUserId(context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_uid", null))
        showCacheSize()
        // Not exported, so only broadcasts from this app reach the receiver; each registration
        // here is paired with the unregister in onDestroyView.
        ContextCompat.registerReceiver(context, userInfoReceiver, IntentFilter(ACTION_USER_INFO_UPDATED), ContextCompat.RECEIVER_NOT_EXPORTED)
        return root
    }

    override fun onDestroyView() {
        requireContext().unregisterReceiver(userInfoReceiver)
        // Cleared so that the display helpers, which skip null views, do nothing once the view is
        // gone.
        userIdView = null
        cacheSizeView = null
        super.onDestroyView()
    }

    private fun showUserId(uid: String?) {
        userIdView?.text = "用户ID：" + (uid ?: "未登录")
    }

    private fun showCacheSize() {
        val view = cacheSizeView ?: return
        val size = ChapterContentCacheManager.getCacheSize(view.context)
        // The stored size is divided by 1024 and shown with one decimal, e.g. 1536 shows as 1.5;
        // the default locale decides the decimal mark.
        view.text = String.format("章节缓存：%.1f KB", size / 1024.0)
    }

    companion object {
        const val ACTION_USER_INFO_UPDATED = "com.garlenor.niukoumanyou.USER_INFO_UPDATED"
    }
}
