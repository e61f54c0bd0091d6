/*
 * Holds the login reply as an outer envelope of code, message and timestamp around a nested Data
 * object, and adds shortcut getters that read through Data. Each shortcut returns null, 0 or false
 * when data is absent. This is how TokenManager.saveToken can call getToken and getRiskStatus
 * without its own null check on data.
 */
package com.garlenor.niukoumanyou.api.model;

/**
 * 用户登录响应模型
 */
public class LoginResponse {
    private int code;
    private String message;
    private Data data;
    private long timestamp;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSuccess() {
        // Success needs all three conditions: code 200, a Data object and a non-empty token. For
        // example, code 200 with a Data whose token is empty gives false.
        return code == 200 && data != null && data.getToken() != null && !data.getToken().isEmpty();
    }

    public String getToken() {
        return data != null ? data.getToken() : null;
    }

    public int getRiskStatus() {
        // A missing data block and a risk status of 0 sent by the server both return 0 here, so
        // this getter cannot tell the two apart.
        return data != null ? data.getRiskStatus() : 0;
    }

    public int getUserType() {
        return data != null ? data.getUserType() : 0;
    }

    public String getDeviceVal() {
        return data != null ? data.getDeviceVal() : null;
    }

    public String getShowUserId() {
        return data != null ? data.getShowUserId() : null;
    }

    public boolean isUmInit() {
        // Returns false both when data is missing and when umInit is false.
        return data != null && data.isUmInit();
    }

    @Override
    public String toString() {
        // data is printed through Data.toString, so its fields appear inline in this string.
        return "LoginResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Data carries the payload fields; its getters return exactly what was stored, with no
     * defaults applied.
     */
    public static class Data {
        private String token;
        private int riskStatus;
        private int userType;
        private String deviceVal;
        private String showUserId;
        private boolean umInit;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getRiskStatus() {
            return riskStatus;
        }

        public void setRiskStatus(int riskStatus) {
            this.riskStatus = riskStatus;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public String getDeviceVal() {
            return deviceVal;
        }

        public void setDeviceVal(String deviceVal) {
            this.deviceVal = deviceVal;
        }

        public String getShowUserId() {
            return showUserId;
        }

        public void setShowUserId(String showUserId) {
            this.showUserId = showUserId;
        }

        public boolean isUmInit() {
            return umInit;
        }

        public void setUmInit(boolean umInit) {
            this.umInit = umInit;
        }

        @Override
        public String toString() {
            // The token is masked, as in TokenManager's form.
            return "Data{" +
                    "token='" + (token != null ? "***" : "null") + '\'' +
                    ", riskStatus=" + riskStatus +
                    ", userType=" + userType +
                    ", deviceVal='" + deviceVal + '\'' +
                    ", showUserId='" + showUserId + '\'' +
                    ", umInit=" + umInit +
                    '}';
        }
    }
}
