/*
 * Sets up app-wide services for the main process: it loads config at startup, and delays SDK,
 * device-ID, tracker and login work until privacy consent is stored. Login first checks a cached
 * token. If there is no token or it fails, it waits for a boxId and then tries OAID, then UMID,
 * then boxId as the login type. The static hasLoggedIn flag, guarded by loginLock, stops repeat
 * logins. After a successful login it fetches system info into a static field, and starts the ad
 * SDK when that fetch fails. It also builds the Coil ImageLoader and reports app open and close on
 * background threads.
 */
package com.garlenor.niukoumanyou;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import coil.ImageLoader;
import coil.ImageLoaderFactory;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;
import coil.request.CachePolicy;

import com.umeng.commonsdk.UMConfigure;
import com.garlenor.niukoumanyou.Taku.PlacementIdUtil;
import com.garlenor.niukoumanyou.Taku.TakuSDKMgr;
import com.garlenor.niukoumanyou.api.manager.TokenManager;
import com.garlenor.niukoumanyou.api.model.LoginRequest;
import com.garlenor.niukoumanyou.api.model.LoginResponse;
import com.garlenor.niukoumanyou.api.model.SystemInfoResponse;
import com.garlenor.niukoumanyou.api.service.SystemInfoService;
import com.garlenor.niukoumanyou.api.service.UserService;
import com.garlenor.niukoumanyou.service.KeepAliveJobService;
import com.garlenor.niukoumanyou.utils.AdBehaviorTracker;
import com.garlenor.niukoumanyou.utils.DeviceIDManager;
import com.garlenor.niukoumanyou.utils.DeviceUtil;
import com.garlenor.niukoumanyou.utils.ToastBlocker;
import com.garlenor.niukoumanyou.utils.UserBehaviorTracker;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class MyApplication extends Application implements ImageLoaderFactory {

    private static final String TAG = "MyApplication";
    /**
     * Assigned in onCreate before the process check, so getContext returns the application in
     * every process. It is null only before onCreate runs.
     */
    private static MyApplication instance;
    /**
     * Shared static holder written by a successful fetch in fetchSystemInfoAfterLogin or by
     * setSystemInfoResponse. It stays null until then, which is what hasSystemInfo tests.
     */
    private static SystemInfoResponse systemInfoResponse;

    /**
     * Process-wide flag. Once true, handleLogin and triggerLogin return early. Either a successful
     * token validation or a successful full login sets it, and nothing in this class resets it.
     */
    private static boolean hasLoggedIn = false;          // 是否已成功登录
    private static final Object loginLock = new Object(); // 登录锁，防止并发登录
    /**
     * Instance guard so the body of onPrivacyConsentGranted runs once. It is set only after every
     * step there has returned.
     */
    private boolean privacySensitiveInitialized = false;


    public static MyApplication getContext() {
        return instance;
    }


    /**
     * 返回缓存的OAID（同步方法）
     * @return 缓存的OAID，如果未缓存则返回空字符串
     */
    public static String getCachedOaid() {
        String oaid = DeviceIDManager.getInstance().getOaid();
        return oaid != null ? oaid : "";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the process check so that secondary processes still get a usable static
        // context.
        instance = this;

        // Processes other than the main one stop here and skip config, ads and SDK setup.
        // isMainProcess counts an unresolved process name as main.
        if (!isMainProcess()) {
            return;
        }

        AppConfigManager.INSTANCE.init(this);

        // A failed local ad config load is only logged; startup carries on without it.
        try {
            AdConfig.loadLocalConfig(this);
            Log.i(TAG, "本地广告配置加载完成");
            } catch (Exception e) {
            Log.e(TAG, "加载本地广告配置失败", e);
        }

        // Without stored consent, none of the device-ID, tracker, keep-alive or login steps run at
        // startup. onPrivacyConsentGranted is public, so it can be called later once consent
        // exists.
        if (hasPrivacyConsent()) {
            Log.i(TAG, "用户已同意隐私政策，开始初始化隐私敏感SDK");
            onPrivacyConsentGranted();
        } else {
            Log.i(TAG, "用户尚未同意隐私政策，SDK初始化已延迟");
        }

    }

    /**
     * Reads the "privacy_consent" key from the "privacy_prefs" file and defaults to false when the
     * file or key is absent. This class only reads the value and never writes it.
     */
    private boolean hasPrivacyConsent() {
        return getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
                .getBoolean("privacy_consent", false);
    }

    /**
     * The steps run in a fixed order: analytics pre-init, device-ID collection, trackers,
     * lifecycle callbacks, keep-alive job, and finally token login. It is a no-op on repeat calls
     * and in non-main processes.
     */
    public void onPrivacyConsentGranted() {
        if (privacySensitiveInitialized) {
            Log.i(TAG, "隐私敏感SDK已初始化，跳过重复初始化");
            return;
        }

        if (!isMainProcess()) {
            return;
        }

        Log.i(TAG, "=== 开始初始化隐私敏感SDK ===");

        // Only a pre-init, using the app key and channel from string resources. Full analytics
        // init happens later through DeviceIDManager.initUMConfigure, either when the server
        // returns umInit or in the UMID fallback.
        try {
            String channel = getString(R.string.channel);
            UMConfigure.preInit(this, getString(R.string.um_appkey), channel);
            Log.i(TAG, "友盟 SDK 预初始化完成（不上报），channel:" + channel);
        } catch (Exception e) {
            Log.e(TAG, "友盟 SDK 预初始化失败", e);
        }

        try {
            // Must start before tryTokenLogin, because the login path reads boxId, OAID and UMID
            // from this same manager.
            DeviceIDManager.getInstance().startCollectDeviceId(this);
            Log.i(TAG, "设备ID收集已启动");
        } catch (Exception e) {
            Log.e(TAG, "设备ID收集启动失败", e);
        }

        Log.i(TAG, "Taku SDK 初始化将延迟到服务端广告ID返回后执行");

        UserBehaviorTracker.Companion.getInstance().init(this);

        AdBehaviorTracker.getInstance().init(this);

        // onActivityResumed fires on every resume of every activity. So callOpenAppAsync starts a
        // new thread each time, including when the user returns from one screen to another.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {
                callOpenAppAsync();
            }
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivityDestroyed(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });

        registerActivityLifecycleCallbacks(ToastBlocker.getInstance());

        KeepAliveJobService.startKeepAliveJob(this);

        // Login is started last so that device-ID collection is already under way.
        tryTokenLogin();

        // Reached only if no step above threw. The tracker, registration and keep-alive calls are
        // outside any try block, so an exception from them leaves the flag false.
        privacySensitiveInitialized = true;
        Log.i(TAG, "=== 隐私敏感SDK初始化完成 ===");
    }

    /**
     * 初始化Coil图片加载库的默认配置
     * 设置内存缓存和磁盘缓存
     */
    @NonNull
    @Override
    public ImageLoader newImageLoader() {
        // 使用缓存目录，设置100MB上限
        File cacheDir = new File(getCacheDir(), "coil_image_cache");

        // Memory cache may use up to 25% of the memory Coil has available. The disk cache uses 2%
        // of the free space on the cache directory's volume, clamped to 100 MB. For example, 8 GB
        // free gives about 164 MB, which is capped to 100 MB, while 1 GB free gives about 20 MB.
        // With respectCacheHeaders(false), HTTP cache-control headers do not decide reuse.
        return new ImageLoader.Builder(this)
                // 内存缓存：启用并设置最大占用比例25%
                .memoryCachePolicy(CachePolicy.ENABLED)
                .memoryCache(new MemoryCache.Builder(this)
                        .maxSizePercent(0.25)        // 缓存最大占用可用内存的25%
                        .strongReferencesEnabled(true) // 启用强引用缓存
                        .build())

                .diskCachePolicy(CachePolicy.ENABLED)
                .diskCache(new DiskCache.Builder()
                        .directory(cacheDir)         // 使用缓存目录
                        .maximumMaxSizeBytes(100L * 1024 * 1024) // 按字节设置上限100MB
                        .maxSizePercent(0.02)
                        .build())

                .respectCacheHeaders(false)

                .crossfade(true)

                .build();
    }

    /**
     * Token 登录：先校验缓存的 Token
     * 如果 Token 无效或无 Token，走完整登录流程
     */
    private void tryTokenLogin() {
        // A null token and an empty string are both treated as no token and go straight to the
        // full login.
        TokenManager tokenManager = TokenManager.getInstance(this);
        String cachedToken = tokenManager.getToken();
        Log.i(TAG, "tryTokenLogin: token=" + (cachedToken != null && !cachedToken.isEmpty() ? "存在" : "不存在"));

        if (cachedToken != null && !cachedToken.isEmpty()) {
            Log.i(TAG, "有缓存Token，先校验Token有效性...");

            try {
                UserService userService = new UserService(this);

                // The callbacks run later. A success here logs in without any device-ID request
                // and sets hasLoggedIn outside loginLock.
                userService.loginValidAndUmid(new UserService.LoginValidCallback() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        Log.i(TAG, "✅ Token校验成功, showUserId: " + response.getShowUserId()
                                + ", umInit: " + response.isUmInit());

                        // A non-empty showUserId is saved as user_uid in the "user_info" prefs and
                        // broadcast with the USER_INFO_UPDATED action, the same way triggerLogin
                        // does.
                        if (response.getShowUserId() != null && !response.getShowUserId().isEmpty()) {
                            getSharedPreferences("user_info", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("user_uid", response.getShowUserId())
                                    .apply();

                            Intent intent = new Intent("com.garlenor.niukoumanyou.USER_INFO_UPDATED");
                            intent.putExtra("user_uid", response.getShowUserId());
                            sendBroadcast(intent);
                        }

                        // The server's umInit decides full analytics init. When it is false, only
                        // the earlier preInit stays in effect.
                        if (response.isUmInit()) {
                            Log.i(TAG, "Token校验 umInit=true，初始化友盟SDK");
                            DeviceIDManager.getInstance().initUMConfigure(MyApplication.this);
                        } else {
                            Log.i(TAG, "Token校验 umInit=false，不初始化友盟（扣量）");
                        }

                        hasLoggedIn = true;
                        Log.i(TAG, "✅ hasLoggedIn 已设置为 true（Token校验方式）");

                        try {
                            // The result is only logged; a failure here does not undo the login.
                            userService.findUserInfo(new UserService.FindUserInfoCallback() {
                                @Override
                                public void onSuccess(String uid) {
                                    Log.i(TAG, "✅ 用户信息获取成功（Token校验后）");
                                }
                                @Override
                                public void onError(String error) {
                                    Log.e(TAG, "获取用户信息失败（Token校验后）: " + error);
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, "获取用户信息异常: " + e.getMessage());
                        }

                        // Called right after findUserInfo is issued, not after it completes, since
                        // both calls are asynchronous.
                        fetchSystemInfoAfterLogin();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // The rejected token is cleared before the full login, so a later
                        // tryTokenLogin will not validate it again.
                        Log.w(TAG, "Token校验失败(" + errorMessage + ")，清除Token并走完整登录流程");
                        tokenManager.clearToken();
                        startLogin();
                    }
                });

            } catch (Exception e) {
                // A synchronous exception while starting validation also falls back to the full
                // login, but the token is not cleared in this case.
                Log.e(TAG, "Token校验过程异常: " + e.getMessage(), e);
                startLogin();
            }
        } else {
            Log.i(TAG, "无缓存Token，走完整登录流程");
            startLogin();
        }
    }

    /**
     * 启动登录流程：异步获取 boxId，就绪后处理登录
     */
    private void startLogin() {
        Log.i(TAG, "🔐 开始登录流程 - 获取boxId...");

        // handleLogin runs only once DeviceIDManager reports the boxId ready, on whatever thread
        // that listener uses.
        DeviceIDManager.getInstance().getBoxIdAsync(this, new DeviceIDManager.SmRiskListener() {
            @Override
            public void onBoxIdReady(String boxId) {
                Log.i(TAG, "✅ boxId已就绪: " + boxId);
                handleLogin();
            }
        });
    }

    /**
     * 处理登录流程（防并发），boxId 已就绪后异步获取 OAID → UMID → 登录，失败降级到 boxId
     */
    private void handleLogin() {
        // The lock covers only the hasLoggedIn check and issuing the OAID request. The listeners
        // run later, so triggerLogin checks the flag again under the lock.
        synchronized (loginLock) {
            if (hasLoggedIn) {
                Log.i(TAG, "✅ 已经登录过，跳过登录流程");
                return;
            }

            // Fallback chain: OAID success gives type 0. On OAID error it inits analytics and asks
            // for the UMID: a valid UMID gives type 1, and an invalid UMID or an error gives type
            // 2. For example, if OAID fails and the UMID fails isValidIdentity, the result is
            // triggerLogin(2).
            DeviceIDManager.getInstance().getOaidAsync(this, new DeviceIDManager.OaidListener() {
                @Override
                public void onSuccess(String newOaid) {
                    Log.i(TAG, "使用OAID登录: " + newOaid);
                    triggerLogin(0);
                }

                @Override
                public void onError(String error) {
                    Log.w(TAG, "OAID获取失败(" + error + ")，尝试UMID登录");

                    // Full analytics init is requested before the UMID only on this fallback
                    // branch. The OAID branch inits analytics only after a login with umInit.
                    DeviceIDManager.getInstance().initUMConfigure(MyApplication.this);
                    DeviceIDManager.getInstance().getUmidAsync(MyApplication.this, new DeviceIDManager.UmidListener() {
                        @Override
                        public void onSuccess(String umid) {
                            // UMID双重校验：防止无效值
                            if (DeviceUtil.isValidIdentity(umid)) {
                                Log.i(TAG, "使用UMID登录: " + umid);
                                triggerLogin(1);
                            } else {
                                Log.w(TAG, "UMID无效，使用boxId兜底登录");
                                triggerLogin(2);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Log.w(TAG, "UMID获取失败(" + error + ")，使用boxId兜底登录");
                            triggerLogin(2);
                        }
                    });
                }
            });
        }
    }

    /**
     * 触发登录（防并发，通过锁保证原子性）
     * @param loginType 登录方式类型：0=OAID, 1=UMID, 2=BoxID
     */
    private void triggerLogin(int loginType) {
        // Whatever the type, the request carries the current boxId, OAID and UMID from the
        // manager. loginType only labels which identifier path succeeded.
        synchronized (loginLock) {
            // 双重检查，防止在等待锁期间状态已改变
            if (hasLoggedIn) {
                Log.i(TAG, "✅ 已经登录过，跳过登录流程");
                return;
            }

            DeviceIDManager manager = DeviceIDManager.getInstance();
            LoginRequest request = new LoginRequest();
            request.setBoxId(manager.getBoxId());
            request.setOaid(manager.getOaid());
            request.setUmiId(manager.getUmid());
            request.setLoginType(loginType);      // 添加登录方式类型
            // Empty string when no address is found or the lookup throws.
            request.setIpAddress(getLocalIpAddress()); // 添加IP地址

            // 登录方式类型描述
            String loginTypeDesc = loginType == 0 ? "OAID" :
                            loginType == 1 ? "UMID" : "boxId";
            Log.i(TAG, "🔐 触发登录 - loginType=" + loginType + "(" + loginTypeDesc + ")");
            Log.i(TAG, "  请求: " + request.toString());

            try {
                UserService userService = new UserService(this);

                // The lock is released once login() returns, before the callback runs. hasLoggedIn
                // changes only inside onSuccess.
                userService.login(request, new UserService.LoginCallback() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        if (response.getShowUserId() != null && !response.getShowUserId().isEmpty()) {
                            getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("user_uid", response.getShowUserId())
                                    .apply();

                            Intent intent = new Intent("com.garlenor.niukoumanyou.USER_INFO_UPDATED");
                            intent.putExtra("user_uid", response.getShowUserId());
                            getApplicationContext().sendBroadcast(intent);

                            Log.i(TAG, "✅ 登录成功 - showUserId: " + response.getShowUserId()
                                    + ", loginType: " + loginTypeDesc
                                    + ", umInit: " + response.isUmInit());

                            // Only OAID logins with umInit trigger full analytics init here. UMID
                            // and boxId logins already called initUMConfigure in handleLogin.
                            if (loginType == 0 && response.isUmInit()) {
                                Log.i(TAG, "OAID登录umInit=true，初始化友盟SDK");
                                DeviceIDManager.getInstance().initUMConfigure(MyApplication.this);
                            }
                        } else {
                            Log.e(TAG, "❌ 登录失败 - UID 为空");
                        }

                        // Reached whether or not a uid came back, so a success with an empty uid
                        // still ends further login attempts.
                        hasLoggedIn = true;
                        Log.i(TAG, "✅ hasLoggedIn 已设置为 true");

                        fetchSystemInfoAfterLogin();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // On error hasLoggedIn stays false, and nothing in this class retries the
                        // login.
                        Log.e(TAG, "❌ 登录接口调用失败(" + loginTypeDesc + "): " + errorMessage);
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "❌ 登录过程发生异常", e);
            }
        }
    }

    /**
     * 服务端广告ID返回后初始化 Taku SDK
     * 获取系统信息失败时在 fetchSystemInfoAfterLogin() 中也会调用此方法
     */
    public void initTakuSDKAfterServerConfig() {
        // initSDK must run before the preloads. Each ad-unit preload is skipped when its placement
        // ID is null or empty. An exception at any step skips the steps after it.
        Log.i(TAG, "=== 开始 Taku SDK 初始化（服务端广告ID已就绪） ===");

        try {
            TakuSDKMgr.getInstance().initSDK(this);

            TakuSDKMgr.getInstance().preloadSplashAd(this);

            String interstitialId = PlacementIdUtil.getInterstitialPlacementId(this);
            if (interstitialId != null && !interstitialId.isEmpty()) {
                TakuSDKMgr.getInstance().loadInterstitialAd(this, interstitialId);
                Log.i(TAG, "已预加载插屏广告，placementId: " + interstitialId);
            } else {
                Log.w(TAG, "插屏广告 placementId 为空，无法预加载");
            }

            String rewardedVideoId = PlacementIdUtil.getRewardedVideoPlacementId(this);
            if (rewardedVideoId != null && !rewardedVideoId.isEmpty()) {
                TakuSDKMgr.getInstance().loadRewardVideoAd(this, rewardedVideoId);
                Log.i(TAG, "已预加载激励视频广告，placementId: " + rewardedVideoId);
            } else {
                Log.w(TAG, "激励视频广告 placementId 为空，无法预加载");
            }
        } catch (Exception e) {
            Log.e(TAG, "Taku SDK 初始化失败", e);
        }
    }

    /**
     * On success this only stores the info in the static field. On error, or an exception while
     * issuing the request, it starts the ad SDK.
     */
    private void fetchSystemInfoAfterLogin() {
        try {
            SystemInfoService systemInfoService = new SystemInfoService(this);
            systemInfoService.getSystemInfo(new SystemInfoService.SystemInfoCallback() {
                @Override
                public void onSuccess(SystemInfoResponse info) {
                    systemInfoResponse = info;
                    Log.i(TAG, "✅ 系统信息获取成功");
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(TAG, "❌ 系统信息获取失败: " + errorMessage);
                    initTakuSDKAfterServerConfig();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "获取系统信息异常", e);
            initTakuSDKAfterServerConfig();
        }
    }

    /**
     * 获取本地IP地址
     * 使用Android原生API获取设备IP
     */
    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = 
                    NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = 
                        networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // 过滤掉回环地址，只返回IPv4地址
                    if (!address.isLoopbackAddress() && 
                        address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取IP地址失败: " + e.getMessage());
        }
        return "";
    }

    /**
     * App 生命周期结束时调用
     * 用于在应用完全退出时提交待处理的行为数据
     */
    @Override
    public void onTerminate() {
        // The close report runs on its own thread. The two tracker flushes follow, and any
        // exception from them is swallowed.
        super.onTerminate();
        callCloseAppAsync();
        try {
            // 提交用户行为数据
            UserBehaviorTracker.Companion.getInstance().flushPendingBehaviors();
            // 提交广告行为数据
            AdBehaviorTracker.getInstance().flushPendingBehaviors();
        } catch (Exception e) {
        }
    }

    /**
     * 系统内存不足时调用
     * 主进程内存压力较大时记录日志
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (!isMainProcess()) {
            return;
        }

        // Only the moderate and low running levels are logged. Every other level passes through
        // the switch with no effect.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                Log.w(TAG, "⚠️ 内存压力等级: " + level + ", 清理缓存资源");
                break;
        }
    }

    private void callOpenAppAsync() {
        // Starts a fresh thread per call. It finds callOpenAppAfterLogin by name on UserService
        // and forces access, so the call works whatever that method's visibility is. A missing
        // method or a failed call is only logged.
        new Thread(() -> {
            try {
                UserService userService = new UserService(this);
                Method declaredMethod = UserService.class.getDeclaredMethod("callOpenAppAfterLogin");
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(userService);
            } catch (Exception e) {
                Log.e(TAG, "调用打开 APP 接口失败", e);
            }
        }).start();
    }

    private void callCloseAppAsync() {
        // Runs callCloseApp off the calling thread. Failures are logged and not retried.
        new Thread(() -> {
            try {
                UserService userService = new UserService(this);
                userService.callCloseApp();
                Log.d(TAG, "关闭 APP 接口调用完成");
            } catch (Exception e) {
                Log.e(TAG, "调用关闭 APP 接口失败", e);
            }
        }).start();
    }

    private boolean isMainProcess() {
        String processName = getCurrentProcessName();
        // A null name, from a lookup failure or an unlisted pid, counts as the main process, so
        // main-only work still runs when the name cannot be resolved.
        return processName == null || processName.equals(getPackageName());
    }

    private String getCurrentProcessName() {
        try {
            // Matches this process's pid against the running app processes list; the first match
            // gives the name.
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Lets other code set the shared system info directly, with the same effect on hasSystemInfo
     * as a successful fetch.
     */
    public static void setSystemInfoResponse(SystemInfoResponse response) {
        systemInfoResponse = response;
    }

    public static SystemInfoResponse getSystemInfoResponse() {
        return systemInfoResponse;
    }

    public static boolean hasSystemInfo() {
        return systemInfoResponse != null;
    }
}
