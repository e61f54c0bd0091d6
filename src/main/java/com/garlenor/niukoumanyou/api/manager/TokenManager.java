/*
 * Keeps one process-wide authentication token, with its risk status, expiry and last refresh time,
 * both in memory fields and in a private SharedPreferences file. The single instance loads the
 * stored values when it is first created, so a token saved in an earlier run is available again.
 * saveToken sets an expiry one day ahead; isTokenValid and getToken reject the token five minutes
 * before that, and shouldRefreshToken reports when a refresh is due. Every write updates the
 * fields first and then persists them with apply, which returns before the disk write completes.
 */
package com.garlenor.niukoumanyou.api.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.garlenor.niukoumanyou.api.model.LoginResponse;

import java.util.Date;

/**
 * Token管理器 - 负责存储和管理认证Token
 */
public class TokenManager {
    private static final String TAG = "TokenManager";
    private static final String PREF_NAME = "auth_prefs";
    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_RISK_STATUS = "risk_status";
    private static final String KEY_EXPIRE_TIME = "expire_time";
    private static final String KEY_REFRESH_TIME = "refresh_time";

    private static TokenManager instance;
    private SharedPreferences sharedPreferences;

    private String currentToken;
    private int riskStatus;
    private long expireTime;
    private long refreshTime;

    private TokenManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        loadTokenFromStorage();
    }

    /**
     * The application context is kept instead of the caller's, so the singleton does not hold an
     * Activity alive; the lock ensures that concurrent first calls create only one instance.
     */
    public static synchronized TokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new TokenManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 保存登录Token
     */
    public void saveToken(LoginResponse response) {
        // A null response, or one without a data block, yields a null token here, so nothing is
        // stored and the previous token and its expiry stay in place.
        if (response == null || TextUtils.isEmpty(response.getToken())) {
            Log.w(TAG, "保存Token失败：响应为空或Token为空");
            return;
        }

        try {
            // 保存Token信息
            currentToken = response.getToken();
            riskStatus = response.getRiskStatus();

            // 计算过期时间（1天后）
            expireTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;
            refreshTime = System.currentTimeMillis();

            // 存储到SharedPreferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_TOKEN, currentToken);
            editor.putInt(KEY_RISK_STATUS, riskStatus);
            editor.putLong(KEY_EXPIRE_TIME, expireTime);
            editor.putLong(KEY_REFRESH_TIME, refreshTime);
            editor.apply();

            Log.d(TAG, "Token保存成功");

        } catch (Exception e) {
            Log.e(TAG, "保存Token时发生错误: " + e.getMessage(), e);
        }
    }

    /**
     * 获取当前Token
     */
    public String getToken() {
        // An expired or missing token comes back as null, so callers need only a null check before
        // using it.
        if (isTokenValid()) {
            return currentToken;
        }
        return null;
    }

    /**
     * 判断Token是否有效
     */
    public boolean isTokenValid() {
        if (TextUtils.isEmpty(currentToken)) {
            Log.d(TAG, "Token为空");
            return false;
        }

        // 检查过期时间（提前5分钟检查）
        long currentTime = System.currentTimeMillis();
        // An expireTime of 0 or less skips the expiry test, so a non-empty token with no stored
        // expiry counts as valid. Otherwise, a token saved at T is refused once the clock passes T
        // + 86,100,000 ms, which is 23 h 55 min after saving.
        if (expireTime > 0 && currentTime > (expireTime - 5 * 60 * 1000)) {
            Log.d(TAG, "Token已过期或即将过期");
            return false;
        }

        Log.d(TAG, "Token有效");
        return true;
    }

    /**
     * 获取风控状态
     */
    public int getRiskStatus() {
        return riskStatus;
    }

    /**
     * 获取过期时间
     */
    public long getExpireTime() {
        return expireTime;
    }

    /**
     * 清除Token
     */
    public void clearToken() {
        currentToken = null;
        riskStatus = 0;
        expireTime = 0;
        refreshTime = 0;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_TOKEN);
        editor.remove(KEY_RISK_STATUS);
        editor.remove(KEY_EXPIRE_TIME);
        editor.remove(KEY_REFRESH_TIME);
        editor.apply();

        Log.d(TAG, "Token已清除");
    }

    /**
     * 从存储中加载Token
     */
    private void loadTokenFromStorage() {
        try {
            currentToken = sharedPreferences.getString(KEY_TOKEN, null);
            expireTime = sharedPreferences.getLong(KEY_EXPIRE_TIME, 0);
            refreshTime = sharedPreferences.getLong(KEY_REFRESH_TIME, 0);
            riskStatus = sharedPreferences.getInt(KEY_RISK_STATUS, 0);

            Log.d(TAG, "从存储加载Token: " + (currentToken != null ? "存在" : "不存在"));

        } catch (Exception e) {
            Log.e(TAG, "从存储加载Token失败: " + e.getMessage(), e);
        }
    }

    /**
     * 更新风控状态
     */
    public void updateRiskStatus(int newRiskStatus) {
        this.riskStatus = newRiskStatus;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_RISK_STATUS, newRiskStatus);
        editor.apply();
    }

    /**
     * 获取Token剩余有效时间（毫秒）
     */
    public long getRemainingValidity() {
        // -1 means no expiry is known, but an expiry already in the past also gives a negative
        // result, so the sign alone cannot tell the two cases apart.
        if (expireTime <= 0) return -1;
        return expireTime - System.currentTimeMillis();
    }

    /**
     * 判断是否需要刷新Token
     */
    public boolean shouldRefreshToken() {
        long remaining = getRemainingValidity();
        long timeSinceRefresh = System.currentTimeMillis() - refreshTime;
        // True in the last five minutes before expiry, or when more than an hour (3,600,000 ms)
        // has passed since the last refresh. After clearToken, refreshTime is 0, so the elapsed
        // time equals the current epoch milliseconds and the result is true.
        return (remaining > 0 && remaining < 5 * 60 * 1000) || timeSinceRefresh > 60 * 60 * 1000;
    }

    /**
     * 更新Token刷新时间
     */
    public void updateRefreshTime() {
        refreshTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_REFRESH_TIME, refreshTime);
        editor.apply();
    }

    /**
     * Token信息调试
     */
    @Override
    public String toString() {
        // The token is masked here, and because isTokenValid is called, printing this object also
        // writes a log line.
        return "TokenManager{" +
                "currentToken='" + (currentToken != null ? "***" : "null") + '\'' +
                ", riskStatus=" + riskStatus +
                ", expireTime=" + new Date(expireTime) +
                ", isValid=" + isTokenValid() +
                '}';
    }
}
