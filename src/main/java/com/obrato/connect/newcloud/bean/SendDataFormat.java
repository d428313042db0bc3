/*
 * Bundles one command's token, client type, client id, timestamp, method and params. The
 * constructor sets every field once and none has a getter, so the object is read only by
 * serialization; params may be any object.
 */
package com.obrato.connect.newcloud.bean;

/**
 * The JSON envelope of every /oapi command.
 */
public class SendDataFormat {
    private String token;
    private String client_type;
    private String client_id;
    private String timestamp;
    private String method;
    private Object params;

    public SendDataFormat(String token, String client_type, String client_id, String timestamp,
                          String method, Object params) {
        this.token = token;
        this.client_type = client_type;
        this.client_id = client_id;
        this.timestamp = timestamp;
        this.method = method;
        this.params = params;
    }
}
