/*
 * Runs device calls against the cloud server (listing bound devices, binding, unbinding,
 * rebooting). Through sendGetData and sendPostData it posts each RevDataFormat result to the bus
 * under the caller's tag. http, gson, bus, devid and the client ID and token getters are inherited
 * from BaseHelper. List, bind and unbind send form maps to /web/device paths, while reboot sends a
 * SendDataFormat JSON envelope to /oapi.
 */
package com.obrato.connect.newcloud;

import com.google.gson.reflect.TypeToken;
import com.obrato.connect.newcloud.bean.Device;
import com.obrato.connect.newcloud.bean.RevDataFormat;
import com.obrato.connect.newcloud.bean.SendDataFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tools.androidtools.L;
import tools.httptools.HttpManager;
import tools.tools.CommonTool;

@SuppressWarnings("boxing")
public class DeviceHelper extends BaseHelper implements
        SendDataHelperable {
    /**
     * Overwritten by every request method, so it holds only the most recent result.
     */
    private RevDataFormat rev;

    /**
     * 获取绑定设备列表 HTTP POST
     *
     * @param devid
     *            设备ID
     * @param client_id
     * @param token
     */
    public RevDataFormat<ArrayList<Device>> getBindList(String devid,
                                                        String client_id, String token) {
        // devid identifies the gateway in the query string; the token is the only form field.
        String url = "https://wifi.vendor.example:5080"
                + "/web/device/bind_list?sign=xxxx&devid=" + devid;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        rev = new RevDataFormat<ArrayList<Device>>();
        HttpManager.HttpResult result = http.postUrlMap(url, map).send();
        L.i(url);
        L.i(result.body);
        if (result.isSuccessful) {
            // The body is parsed twice: first loosely to inspect dev_list, then, only if it is a
            // JSON array, into a typed device list.
            RevDataFormat<Object> rr = new RevDataFormat<Object>();
            rr = gson.fromJson(
                    result.body,
                    new TypeToken<RevDataFormat<Object>>() {
                    }.getType());
            // 设备列表不是数组时按空列表处理
            if (!(rr.getDev_list() instanceof List)) {
                // A missing dev_list parses to null and a non-array value to some other type;
                // either way the caller gets an empty list with the server's code and msg, e.g.
                // "dev_list": "" yields zero devices.
                rev.isSuccessful = true;
                rev.setCode(rr.getCode());
                rev.setMsg(rr.getMsg());
                rev.setDev_list(new ArrayList<Device>());
            } else {
                rev = gson.fromJson(
                        result.body,
                        new TypeToken<RevDataFormat<ArrayList<Device>>>() {
                        }.getType());
                rev.isSuccessful = true;
            }
        }
        // If the request failed, the RevDataFormat created above is returned without isSuccessful
        // being set here.
        return rev;
    }

    /**
     * 解绑设备 HTTP POST
     *
     * @param token
     * @param devid
     */
    public RevDataFormat unBindDev(String devid, String client_id,
                                   String token, String unbindDevid) {
        String url = "https://wifi.vendor.example:5080"
                + "/web/device/unbind_dev?sign=xxxx&devid=" + devid;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        // The form's devid is the device to unbind, separate from the gateway devid in the query.
        map.put("devid", unbindDevid);
        rev = new RevDataFormat();
        HttpManager.HttpResult result = http.postUrlMap(url, map).send();
        L.i(url);
        L.i(result.body);
        if (result.isSuccessful) {
            rev = gson.fromJson(result.body, RevDataFormat.class);
            rev.isSuccessful = true;
            // app_data is replaced with the target device ID, so the result posted to the bus
            // names the device it concerns.
            rev.setApp_data(unbindDevid);
        }
        return rev;
    }

    /**
     * 绑定设备 HTTP POST
     *
     * @param token
     * @param devid
     */
    public RevDataFormat bindDev(String devid, String client_id, String token,
                                 String unbindDevid) {
        String url = "https://wifi.vendor.example:5080"
                + "/web/device/bind_dev?sign=xxxx&devid=" + devid;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("devid", unbindDevid);
        rev = new RevDataFormat();
        HttpManager.HttpResult result = http.postUrlMap(url, map).send();
        L.i(url);
        L.i(result.body);
        if (result.isSuccessful) {
            rev = gson.fromJson(result.body, RevDataFormat.class);
            // As in unBindDev, app_data carries the target device ID in the returned result.
            rev.setApp_data(unbindDevid);
            rev.isSuccessful = true;
        }
        return rev;
    }

    /**
     * 重启设备 HTTP POST
     *
     * @param token
     * @param devid
     */
    public RevDataFormat rebootDev(String devid, String client_id, String token) {
        // The envelope carries the token, platform "android", client ID, a CommonTool timestamp,
        // the wire name "api_system_reboot" and an empty parameter map; it is sent as a JSON body
        // rather than a form.
        SendDataFormat sdf = new SendDataFormat(token, "android", client_id,
                CommonTool.getTimestamp(), Method.REBOOT.toString(),
                new HashMap());
        String json = gson.toJson(sdf);
        String url = "https://wifi.vendor.example:5080" + "/oapi?sign=xxxx&devid="
                + devid;
        HttpManager.HttpResult result = http.postUrl(url, json).send();
        L.i(url);
        L.i(result.body);
        rev = new RevDataFormat();
        if (result.isSuccessful) {
            rev = gson.fromJson(result.body, RevDataFormat.class);
            rev.isSuccessful = true;
        }
        return rev;
    }

    @Override
    public void sendGetData(String method, String tag) {
        // Each branch compares against a Method wire name, and an unmatched name posts nothing.
        // The request finishes inside this call before bus.post runs.
        if (method.equals(Method.GET_BIND_LIST.toString()))
            bus.post(getBindList(devid, getClient_id(), getToken()), tag);
        if (method.equals(Method.REBOOT.toString()))
            bus.post(rebootDev(devid, getClient_id(), getToken()), tag);
    }

    @Override
    public void sendPostData(String method, Object obect, String tag) {
        // obect's toString() supplies the target device ID for both unbind and bind.
        if (method.equals(Method.UNBAND_DEV.toString()))
            bus.post(unBindDev(devid, getClient_id(), getToken(),
                    obect.toString()), tag);
        if (method.equals(Method.BAND_DEV.toString()))
            bus.post(bindDev(devid, getClient_id(), getToken(),
                    obect.toString()), tag);
    }

    /**
     * toString returns the wire name, which serves as the dispatch key in sendGetData and
     * sendPostData and, for REBOOT, as the envelope's method field.
     */
    public enum Method {
        GET_BIND_LIST("get_bind_list"), UNBAND_DEV("unbind_dev"), BAND_DEV("bind_dev"), REBOOT(
                "api_system_reboot");

        private final String method;

        private Method(String method) {
            this.method = method;
        }

        @Override
        public String toString() {
            return method;
        }
    }

}
