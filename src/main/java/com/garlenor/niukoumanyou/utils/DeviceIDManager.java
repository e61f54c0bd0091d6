package com.garlenor.niukoumanyou.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.garlenor.niukoumanyou.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The IDs are kept in static fields, so every caller shares one copy per process. Each listener
 * field holds a single callback, so registering again replaces the previous one.
 */
public class DeviceIDManager {
    private static final String TAG = "DeviceIDManager";
    private static final String SP_NAME = "device_id_info";
    private static final String KEY_CACHED_OAID = "cached_oaid";
    private static final String KEY_CACHED_UMID = "cached_umid";

    private static DeviceIDManager instance;
    private volatile static String boxId;
    private volatile static String oaid;
    private volatile static String umid;
    // 已收到 OAID 的结果（可能无效），晚注册的监听者也能得到该结果
    private volatile static boolean oaidAnswered;

    private SmRiskListener smRiskListener;
    private OaidListener oaidListener;
    private UmidListener umidListener;

    private DeviceIDManager() {
    }

    /**
     * This is double-checked locking: the lock is taken only while instance is still null.
     */
    public static DeviceIDManager getInstance() {
        if (instance == null) {
            synchronized (DeviceIDManager.class) {
                if (instance == null) {
                    instance = new DeviceIDManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始采集设备标识：先从缓存读取 oaid 与 umid，再异步获取 oaid。
     *
     * @param context 上下文
     */
    public void startCollectDeviceId(Context context) {
        Log.d(TAG, "startCollectDeviceId");
        getCacheOaid(context);
        getCacheUmid(context);
        fetchOaid(context);
    }

    /**
     * 异步获取 boxId，取得后通过 {@link SmRiskListener} 回调。
     * <p>
     * boxId 已取过时直接回调。
     *
     * @param context 上下文
     * @param l       boxId 获取结果回调
     */
    public void getBoxIdAsync(Context context, SmRiskListener l) {
        // The listener is stored before the cached check, so a later boxId result goes to the most
        // recently registered listener.
        smRiskListener = l;
        if (DeviceUtil.isValidIdentity(boxId)) {
            if (smRiskListener != null) smRiskListener.onBoxIdReady(boxId);
            return;
        }
        // A new SmRiskUtils request is started on every call until a valid boxId has been
        // received.
        SmRiskUtils smRiskUtils = new SmRiskUtils();
        smRiskUtils.setSmRiskListener(new SmRiskUtils.SmRiskListener() {
            @Override
            public void onBoxId(String boxId) {
                DeviceIDManager.boxId = boxId;
                Log.d(TAG, "boxId ready: " + boxId);
                if (smRiskListener != null) smRiskListener.onBoxIdReady(boxId);
            }
        });
        smRiskUtils.getBoxId(context);
    }

    /**
     * 注册 OAID 回调 {@link OaidListener}。
     * <p>
     * 若当前 oaid 已取到，直接触发回调；否则等待 fetchOaid 的结果回调。
     *
     * @param context 上下文
     * @param l       OAID 获取结果回调
     */
    public void getOaidAsync(Context context, OaidListener l) {
        // If oaid is not yet valid and no answer has come, nothing fires here. The callback comes
        // only from a later fetchOaid result, and only if this listener is still registered then.
        oaidListener = l;
        if (DeviceUtil.isValidIdentity(oaid)) {
            if (oaidListener != null) oaidListener.onSuccess(oaid);
            return;
        }
        if (oaidAnswered) {
            if (oaidListener != null) oaidListener.onError("OAID invalid");
            return;
        }
        // oaid 异步回调中设置，此处等待即可
        Log.d(TAG, "awaiting oaid...");
    }

    /**
     * 获取缓存中的 OAID。
     * <p>
     * 优先从内存静态字段读取，若内存中无效则从 SharedPreferences 读取并回灌。
     * 不阻塞调用方。
     *
     * @param context 上下文
     * @return OAID 字符串（可能为 null）
     */
    public String getCacheOaid(Context context) {
        if (!DeviceUtil.isValidIdentity(oaid)) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // The SharedPreferences value replaces the in-memory one even if it is null or
            // invalid.
            oaid = sp.getString(KEY_CACHED_OAID, null);
        }
        return oaid;
    }

    /**
     * 获取缓存中的 UMID。
     * <p>
     * 优先从内存静态字段读取，若内存中无效则从 SharedPreferences 读取并回灌。
     * 不阻塞调用方。
     *
     * @param context 上下文
     * @return UMID 字符串（可能为 null）
     */
    public String getCacheUmid(Context context) {
        if (!DeviceUtil.isValidIdentity(umid)) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            umid = sp.getString(KEY_CACHED_UMID, null);
        }
        return umid;
    }

    /**
     * 获取已缓存的 boxId（无网络请求、无等待）。
     * 若未缓存则返回 null，不触发异步请求。
     *
     * @return 已缓存的 boxId，可能为 null
     */
    public String getBoxId() {
        return boxId;
    }

    /**
     * 获取已缓存的 OAID（无网络请求、无等待）。
     * 若未缓存则返回 null，不触发异步请求。
     *
     * @return 已缓存的 OAID，可能为 null
     */
    public String getOaid() {
        return oaid;
    }

    /**
     * 获取已缓存的 UMID（无网络请求、无等待）。
     * 若未缓存则返回 null，不触发异步请求。
     *
     * @return 已缓存的 UMID，可能为 null
     */
    public String getUmid() {
        return umid;
    }

    /**
     * 初始化友盟 SDK 并异步获取 UMID。
     * <p>
     * 内部分两步：
     * 1. 调用 {@link UMConfigure#init} 初始化 SDK（标记隐私政策已授权）。
     * 2. 调用 fetchUmid 通过轮询方式获取 UMID，自带 5s 超时机制。
     * <p>
     * UMID 就绪后通过 {@link UmidListener} 回调，并回写 SharedPreferences。
     *
     * @param context 上下文
     */
    public void initUMConfigure(Context context) {
        Log.d(TAG, "initUMConfigure (full init)");
        // Policy consent is submitted before init, and fetchUmid starts polling only after init.
        UMConfigure.submitPolicyGrantResult(context, true);
        UMConfigure.init(context, context.getResources().getString(R.string.um_appkey), context.getResources().getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, null);
        fetchUmid(context);
    }

    /**
     * 注册 UMID 回调 {@link UmidListener}。
     * <p>
     * 若当前 umid 已取到，直接触发回调；否则等待 fetchUmid 的轮询结果。
     *
     * @param l UMID 获取结果回调
     */
    public void getUmidAsync(Context context, UmidListener l) {
        umidListener = l;
        if (DeviceUtil.isValidIdentity(umid)) {
            if (umidListener != null) umidListener.onSuccess(umid);
            return;
        }
        // umid 在 fetchUmid 的轮询中设置，此处等待即可
        Log.d(TAG, "awaiting umid...");
    }

    /**
     * 释放 boxId/OAID/UMID 回调监听。
     * <p>
     * 清空 {@link #smRiskListener}、{@link #oaidListener}、{@link #umidListener} 字段，
     * 避免重复触发回调。
     */
    public void cleanListener() {
        smRiskListener = null;
        oaidListener = null;
        umidListener = null;
    }

    // ─── Private Methods ───────────────────────────────────────

    private void fetchOaid(Context context) {
        getCacheOaid(context);
        if (DeviceUtil.isValidIdentity(oaid)) {
            Log.d(TAG, "use cached oaid: " + oaid);
            return;
        }
        Log.d(TAG, "fetchOaid via UMConfigure");
        try {
            UMConfigure.getOaid(context, new OnGetOaidListener() {
                @Override
                public void onGetOaid(String oaid) {
                    Log.d(TAG, "onGetOaid: " + oaid);
                    // An invalid oaid is still kept in memory but is never persisted. Listeners
                    // get onError in that case.
                    DeviceIDManager.oaid = oaid;
                    oaidAnswered = true;
                    if (DeviceUtil.isValidIdentity(DeviceIDManager.oaid)) {
                        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                                .edit().putString(KEY_CACHED_OAID, DeviceIDManager.oaid).apply();
                    }
                    if (DeviceUtil.isValidIdentity(DeviceIDManager.oaid)) {
                        if (oaidListener != null) oaidListener.onSuccess(DeviceIDManager.oaid);
                    } else {
                        if (oaidListener != null) oaidListener.onError("OAID invalid");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "fetchOaid error: " + e.getMessage());
        }
    }

    /**
     * When a valid cached umid exists, no polling starts and umidListener is not called from here.
     * Callers learn of it through getUmidAsync.
     */
    private void fetchUmid(Context context) {
        // 检查缓存
        getCacheUmid(context);
        if (DeviceUtil.isValidIdentity(umid)) {
            Log.d(TAG, "use cached umid: " + umid);
            return;
        }
        Log.d(TAG, "fetchUmid: start polling (5s timeout, 200ms interval)");
        // Polling starts immediately and repeats every 200 ms, so up to about 25 attempts fit in
        // the 5000 ms window. Callbacks run on the Timer thread, not the main thread.
        Timer timer = new Timer();
        Timer timeoutTimer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Success stops this task, its timer and the timeout, so no further polls run and
                // no timeout error follows.
                if (tryGetUmid(context)) {
                    timeoutTimer.cancel();
                    Log.d(TAG, "umid ready: " + umid);
                    if (umidListener != null) umidListener.onSuccess(umid);
                    cancel();
                    timer.cancel();
                }
            }
        }, 0, 200);
        // 超时取消
        // After 5000 ms this cancels the polling timer and reports onError to umidListener.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Log.d(TAG, "fetchUmid timeout");
                if (umidListener != null) umidListener.onError("getUmid timeout");
            }
        }, 5000);
    }

    private boolean tryGetUmid(Context context) {
        // Each attempt overwrites the static umid, even with null.
        umid = UMConfigure.getUMIDString(context);
        Log.d(TAG, "tryGetUmid: " + umid);
        // Any non-null umid ends polling, even an invalid one. Only valid values are written to
        // SharedPreferences.
        if (umid != null) {
            if (DeviceUtil.isValidIdentity(umid)) {
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                        .edit().putString(KEY_CACHED_UMID, umid).apply();
            }
            return true;
        }
        return false;
    }

    public interface SmRiskListener {
        void onBoxIdReady(String boxId);
    }

    public interface OaidListener {
        void onSuccess(String oaid);

        void onError(String msg);
    }

    public interface UmidListener {
        void onSuccess(String umid);

        void onError(String msg);
    }
}
