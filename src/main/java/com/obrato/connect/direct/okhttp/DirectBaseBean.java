/*
 * The constructor sets only the numeric code, and msg has no setter, so an instance built here
 * carries a null message.
 */
package com.obrato.connect.direct.okhttp;

/**
 * The router's {code, msg} reply.
 */
public class DirectBaseBean {
    private int code;
    private String msg;

    public DirectBaseBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
