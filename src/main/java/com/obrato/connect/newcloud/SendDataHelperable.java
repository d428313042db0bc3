/*
 * Contract for helpers that run a request picked by method name and tag its result.
 */
package com.obrato.connect.newcloud;

public interface SendDataHelperable
{
    public void sendGetData(String method, String tag);

    public void sendPostData(String method, Object obj, String tag);
}
