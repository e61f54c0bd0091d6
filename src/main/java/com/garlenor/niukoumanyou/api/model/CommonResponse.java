/*
 * Models a reply whose payload is a plain string rather than an object, alongside a status code
 * and a message; toString quotes the message and the data for logging.
 */
package com.garlenor.niukoumanyou.api.model;

/**
 * 通用响应模型，data 为字符串（如打开 APP 返回的记录 ID）
 */
public class CommonResponse {
    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
