package com.obrato.connect.newcloud.bean;

/**
 * The cloud's reply: {code, msg, app_data} for /oapi, {code, msg, dev_list} for the device list.
 * isSuccessful tells only that the request got a reply.
 */
public class RevDataFormat<T> {
    /**
     * Gson skips transient fields, so parsing never sets this. It stays false unless code sets it.
     */
    public transient boolean isSuccessful;
    private int code;
    private String msg;
    /**
     * Only one of app_data and dev_list is filled, depending on the request. Both share the type
     * T.
     */
    private T app_data;
    private T dev_list;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getApp_data() {
        return app_data;
    }

    public void setApp_data(T app_data) {
        this.app_data = app_data;
    }

    public T getDev_list() {
        return dev_list;
    }

    public void setDev_list(T dev_list) {
        this.dev_list = dev_list;
    }
}
