/*
 * Records a page_view entry each time any activity resumes, buffers entries in memory and uploads
 * them in batches with the user's token. init registers this object for lifecycle callbacks once.
 * record appends under a lock and flushes at ten entries. flushPendingBehaviors snapshots and
 * clears the buffer, then posts it through HttpUtil. Nothing is recorded before init, and without
 * a token entries stay buffered.
 */
package com.garlenor.niukoumanyou.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.garlenor.niukoumanyou.api.ApiConfig
import com.garlenor.niukoumanyou.api.manager.TokenManager
import com.garlenor.niukoumanyou.api.util.HttpUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * 用户行为上报
 * init 后记录用户的页面访问，攒够一批或 flush 时带 Token 上报
 */
class UserBehaviorTracker private constructor() : Application.ActivityLifecycleCallbacks {

    private var context: Context? = null
    private val pending = mutableListOf<JSONObject>()

    fun init(context: Context) {
        // Repeated init calls return early, so callbacks are registered once and each resume is
        // recorded once.
        if (this.context != null) return
        val app = context.applicationContext as Application
        this.context = app
        app.registerActivityLifecycleCallbacks(this)
        Log.i(TAG, "用户行为上报已初始化")
    }

    /**
     * 记录一条用户行为
     */
    private fun record(event: String, page: String) {
        // synchronized returns the block's value, so size is read while holding the lock, and the
        // flush below runs after releasing it.
        val size = synchronized(pending) {
            pending.add(JSONObject().put("event", event).put("page", page).put("time", System.currentTimeMillis()))
            pending.size
        }
        // At ten or more entries every new record tries a flush; each attempt without a token
        // leaves the list to grow.
        if (size >= BATCH_SIZE) flushPendingBehaviors()
    }

    /**
     * 上报所有待上报的行为；没有待上报行为或没有 Token 时不发送
     */
    fun flushPendingBehaviors() {
        val token = context?.let { TokenManager.getInstance(it).token }
        if (token == null) {
            Log.w(TAG, "未初始化或没有Token，暂不上报用户行为")
            return
        }
        val batch = synchronized(pending) {
            // This return leaves flushPendingBehaviors entirely, not just the block, because
            // synchronized is an inline function.
            if (pending.isEmpty()) return
            // also clears the list only after JSONArray has copied it, so the request carries a
            // snapshot, and a failed upload is not retried.
            JSONArray(pending).also { pending.clear() }
        }
        // Produces {"behaviors":[{"event":"page_view","page":"MainActivity","time":...}]}.
        val body = JSONObject().put("behaviors", batch).toString()
        HttpUtil.postJsonWithToken(ApiConfig.BASE_URL + ApiConfig.Endpoints.USER_BEHAVIOR_TRACKING, body, token,
            object : HttpUtil.HttpCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "用户行为上报成功: $body")
                }

                override fun onFailure(e: Exception) {
                    Log.e(TAG, "用户行为上报失败: ${e.message}")
                }

                override fun onError(code: Int, message: String) {
                    Log.e(TAG, "用户行为上报错误 [$code]: $message")
                }
            })
    }

    override fun onActivityResumed(activity: Activity) {
        // simpleName drops the package, so two activities with the same simple name are recorded
        // alike.
        record("page_view", activity.javaClass.simpleName)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private const val TAG = "UserBehaviorTracker"
        private const val BATCH_SIZE = 10

        @Volatile
        private var instance: UserBehaviorTracker? = null

        fun getInstance(): UserBehaviorTracker =
            instance ?: synchronized(this) { instance ?: UserBehaviorTracker().also { instance = it } }
    }
}
