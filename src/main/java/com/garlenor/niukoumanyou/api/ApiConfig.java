/*
 * Holds the app's fixed network constants as public static finals grouped into nested classes, so
 * they are compile-time constants that can be read without creating any object.
 */
package com.garlenor.niukoumanyou.api;

/**
 * API基础配置
 */
public class ApiConfig {

    /**
     * 基础URL
     */
    public static final String BASE_URL = "https://api.example/api/novel";

    /**
     * 端点配置
     */
    public static class Endpoints {
        /**
         * Each endpoint is a path that begins with a slash, and BASE_URL ends without one, so
         * joining the two by plain concatenation gives exactly one separator.
         */
        public static final String USER_LOGIN = "/login/new/login";
        public static final String USER_VALID_AND_UMID = "/user/loginValidAndUmid";
        public static final String USER_FIND_INFO = "/user/findUserInfo";
        public static final String USER_BEHAVIOR_TRACKING = "/behavior/add";
        public static final String DEVICE_HEARTBEAT = "/system/loadingInitialSystemInfo";
        public static final String DEVICE_OPEN_APP = "/system/openApp";
        public static final String DEVICE_UPLOAD_ERROR_LOGS = "/system/uploadUserErrorLogs";
        public static final String DEVICE_CLOSE_APP = "/system/closeApp";
        public static final String AD_CONFIG = "/system/loadAdvertisementConfiguration";
        public static final String AD_BEHAVIOR_RECORD = "/AD/syncAdRecord";
    }

    /**
     * 请求头配置
     */
    public static class Headers {
        /**
         * These are header names only; the values sent with them are supplied by the code that
         * builds each request.
         */
        public static final String CONTENT_TYPE = "Content-Type";
        public static final String USER_AGENT = "User-Agent";
        public static final String AUTHORIZATION = "Authorization";
        public static final String DEVICE_ID = "Device-Id";
        public static final String APP_VERSION = "App-Version";
        public static final String SATOKEN = "satoken";
    }

    /**
     * AD_ID_DEFAULT is the value the LoginRequest constructor gives adId before any setter runs.
     */
    public static class DeviceInfo {
        public static final int CHANNEL_DEFAULT = 888;
        public static final String PLATFORM = "android";
        public static final int AD_ID_DEFAULT = 0;
    }

    /**
     * 超时配置
     */
    public static class Timeouts {
        /**
         * No unit is stated here, so whichever code passes these numbers to a network client
         * decides what they mean.
         */
        public static final int CONNECT_TIMEOUT = 10;
        public static final int READ_TIMEOUT = 30;
        public static final int WRITE_TIMEOUT = 30;
    }
}
