package com.garlenor.niukoumanyou.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * 设备信息工具类
 */
public class DeviceUtil {

    /**
     * 获取设备品牌
     * @return 设备品牌，如：Xiaomi、Samsung、Huawei等
     */
    public static String getDeviceBrand() {
        try {
            String brand = Build.BRAND;
            // An empty or missing value, or any exception while reading it, yields "Unknown"
            // instead of null.
            if (TextUtils.isEmpty(brand)) {
                return "Unknown";
            }
            return brand;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * 获取设备型号
     * @return 设备型号，如：M2101K9C、SM-G991B等
     */
    public static String getDeviceModel() {
        try {
            String model = Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                return "Unknown";
            }
            return model;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * 获取设备制造商
     * @return 设备制造商，如：Xiaomi、samsung、HUAWEI等
     */
    public static String getDeviceManufacturer() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                return "Unknown";
            }
            return manufacturer;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * 获取完整的设备信息
     * @return 格式化的设备信息：品牌 型号
     */
    public static String getFullDeviceInfo() {
        // Either part may be "Unknown", e.g. "Unknown M2101K9C".
        return getDeviceBrand() + " " + getDeviceModel();
    }

    /**
     * 获取Android系统版本
     * @return Android版本信息
     */
    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 获取SDK版本
     * @return SDK版本号
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 校验设备标识是否有效
     * <p>
     * 返回 {@code false} 的情况：
     * <ul>
     *   <li>值为 {@code null}</li>
     *   <li>去除首尾空格后为空串 {@code ""}</li>
     *   <li>全部由字符 '0' 组成，如 {@code "0"}、{@code "000"}</li>
     * </ul>
     *
     * @param id 待校验的设备标识（如 OAID、UMID、BoxId 等）
     * @return {@code true} 表示标识有效，{@code false} 表示无效
     */
    public static boolean isValidIdentity(String id) {
        // Whitespace is trimmed first, so "  " is invalid and " 000 " counts as all zeros.
        if (id == null) return false;
        id = id.trim();
        if (id.isEmpty()) return false;
        // This is a fast path for the single "0". The loop below also covers it.
        if ("0".equals(id)) return false;
        // 所有字符都是 '0' 时视为无效
        boolean allZeros = true;
        // One non-'0' character makes the ID valid, e.g. "00a" passes and "0000" fails.
        for (char c : id.toCharArray()) {
            if (c != '0') {
                allZeros = false;
                break;
            }
        }
        return !allZeros;
    }
}
