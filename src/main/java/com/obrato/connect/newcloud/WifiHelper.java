/*
 * Wraps router settings commands for Wi‑Fi configuration, transmit power, Wi‑Fi schedule, WAN
 * bandwidth limit, guest network and blsch as HTTP POST calls. Each call's JSON body is a
 * SendDataFormat holding the token, the platform tag "android", the client id, a timestamp, the
 * command string and a payload. Each get or set method builds that envelope, posts it to one
 * endpoint with the device id as a query parameter, and uses Gson to parse the reply into a
 * RevDataFormat typed for that command. sendGetData and sendPostData map an incoming command
 * string onto these methods, using the inherited devid, client_id and token, and publish the
 * result on the bus under the caller's tag. Every request reassigns the shared revdata field, so
 * it reflects only the latest call.
 */
package com.obrato.connect.newcloud;

import com.google.gson.reflect.TypeToken;
import com.obrato.bean.GuestWifiBean;
import com.obrato.bean.LcdBlschBean;
import com.obrato.connect.newcloud.bean.BandWidth;
import com.obrato.connect.newcloud.bean.RevDataFormat;
import com.obrato.connect.newcloud.bean.SendDataFormat;
import com.obrato.connect.newcloud.bean.WifiConfig;
import com.obrato.connect.newcloud.bean.WifiPower;
import com.obrato.connect.newcloud.bean.WifiWlsch;

import java.util.HashMap;

import tools.androidtools.L;
import tools.httptools.HttpManager;
import tools.tools.CommonTool;

/**
 * Wifi相关业务
 */
public class WifiHelper extends BaseHelper implements SendDataHelperable {

  /**
   * Raw-typed holder that is reset to an empty RevDataFormat on every request and, in all methods
   * except getWifiPower, replaced by the parsed reply on success. Because it is raw, the same
   * field carries results of different payload types.
   */
  private RevDataFormat revdata;

  // 接口命令名
  public enum Method {
    /**
     * Command names placed in the envelope's method slot. toString yields the wire string, which
     * the dispatch methods also compare against, e.g. GET_BAND_WIDTH matches
     * "api_ntwk_get_wanBandWidth".
     */
    GET_WIFI_CONFIG("api_ntwk_get_wifi_config"),
    SET_WIFI_CONFIG("api_ntwk_set_wifi_config"),
    GET_WIFI_POWER("api_ntwk_get_wifi_power"),
    SET_WIFI_POWER("api_ntwk_set_wifi_power"),
    GET_WIFI_WLSCH("api_ntwk_get_wifi_wlsch"),
    SET_WIFI_WLSCH("api_ntwk_set_wifi_wlsch"),
    GET_BAND_WIDTH("api_ntwk_get_wanBandWidth"),
    SET_BAND_WIDTH("api_ntwk_set_wanBandWidth"),
    GET_GUEST_WIFI("api_ntwk_get_guest_wifi"),
    SET_GUEST_WIFI("api_ntwk_set_guest_wifi"),
    GET_BLSCH("api_system_get_blsch"),
    SET_BLSCH("api_system_set_blsch");

    private final String method;

    Method(String method) {
      this.method = method;
    }

    @Override
    public String toString() {
      return method;
    }
  }

  // 获取wifi配置
  public RevDataFormat<HashMap<String, WifiConfig>> getWifiConfig(String devid, String client_id, String token)
  {
    // Getters send an empty HashMap as payload, so Gson writes an empty JSON object there rather
    // than null.
    SendDataFormat sdf =new SendDataFormat(token,"android",client_id, CommonTool.getTimestamp(),Method.GET_WIFI_CONFIG.toString(),new HashMap());
    String json=gson.toJson(sdf);
    // The device id is concatenated straight into the query string, so it must not contain
    // characters that would need escaping.
    String url="https://router-api.example:5080/oapi?sign=xxxx&devid="+devid;
    HttpManager.HttpResult result= http.postUrl(url,json).send();
    // The reset comes before the response is checked. A failed request therefore returns an empty
    // object whose isSuccessful this code never sets to true, and callers must test that flag
    // before reading data.
    revdata=new RevDataFormat();
    if(result.isSuccessful)
    {
       // The anonymous TypeToken subclass keeps the full generic type, so Gson builds WifiConfig
       // values inside the map instead of generic maps. isSuccessful is then forced to true
       // whatever the body contained, because it records transport success.
       revdata=gson.fromJson(result.body,new TypeToken<RevDataFormat<HashMap<String, WifiConfig>>>(){}.getType());
      revdata.isSuccessful = true;
      return revdata;
    }else
    {
      return revdata;
    }
  }

  // 设置wifi配置
  public RevDataFormat<HashMap<String, WifiConfig>> setWifiConfig(String devid, String client_id, String token,HashMap<String, WifiConfig> wifiConfigs) {
    // The caller's map is serialized as the payload exactly as given, one entry per configuration
    // it wants applied.
    SendDataFormat sdf =new SendDataFormat(token,"android",client_id, CommonTool.getTimestamp(),Method.SET_WIFI_CONFIG.toString(),wifiConfigs);
    String json=gson.toJson(sdf);
    String url="https://router-api.example:5080/oapi?sign=xxxx&devid="+devid;
    HttpManager.HttpResult result= http.postUrl(url,json).send();
    revdata=new RevDataFormat();
    if(result.isSuccessful)
    {
      revdata=gson.fromJson(result.body,new TypeToken<RevDataFormat<HashMap<String, WifiConfig>>>(){}.getType());
      revdata.isSuccessful = true;
      return revdata;
    }else
    {
      return revdata;
    }
  }

  // 获取wifi功率
  public RevDataFormat<WifiPower> getWifiPower(String devid, String client_id, String token) {
    // Here the reset happens before the request is built. On failure format still points at this
    // same empty object, so the field and the returned value coincide.
    revdata = new RevDataFormat<>();
    SendDataFormat sdf = new SendDataFormat(token, "android", client_id, CommonTool.getTimestamp(), Method.GET_WIFI_POWER.toString(), new HashMap());
    String json = gson.toJson(sdf);
    String url = "https://router-api.example:5080/oapi?sign=xxxx&devid=" + devid;
    HttpManager.HttpResult result = http.postUrl(url, json).send();
    // 成功时返回新解析的结果，不写回成员变量
    RevDataFormat<WifiPower> format = revdata;
    if (result.isSuccessful) {
      format = gson.fromJson(result.body, new TypeToken<RevDataFormat<WifiPower>>() {
      }.getType());
      format.isSuccessful = true;
    }
    return format;
  }

  // 设置wifi功率
  public RevDataFormat<WifiPower> setWifiPower(String devid, String client_id, String token,WifiPower wifiPower) {
    SendDataFormat sdf =new SendDataFormat(token,"android",client_id, CommonTool.getTimestamp(),Method.SET_WIFI_POWER.toString(),wifiPower);
    String json=gson.toJson(sdf);
    String url="https://router-api.example:5080/oapi?sign=xxxx&devid="+devid;
    // This local variable hides the field of the same name, which is why the field is reached
    // through this. below. Both branches end with the local and the field referring to the same
    // object.
    RevDataFormat<WifiPower> revdata;
    HttpManager.HttpResult result= http.postUrl(url,json).send();
    this.revdata=new RevDataFormat<>();
    if(result.isSuccessful)
    {
      this.revdata=gson.fromJson(result.body,new TypeToken<RevDataFormat<WifiPower>>(){}.getType());
      this.revdata.isSuccessful = true;
      revdata=this.revdata;
    }else
    {
      revdata=this.revdata;
    }
    return revdata;
  }

  // 获取wifi定时
  public RevDataFormat<WifiWlsch> getWifiWlsch(String devid, String client_id, String token) {
      // Same request and parse sequence as the other getters, differing only in the command and
      // the WifiWlsch payload type.
      SendDataFormat sdf =new SendDataFormat(token,"android",client_id, CommonTool.getTimestamp(),Method.GET_WIFI_WLSCH.toString(),new HashMap());
      String json=gson.toJson(sdf);
      String url="https://router-api.example:5080/oapi?sign=xxxx&devid="+devid;
    HttpManager.HttpResult result= http.postUrl(url,json).send();
     this.revdata=new RevDataFormat<>();
    if(result.isSuccessful)
    {
      this.revdata=gson.fromJson(result.body,new TypeToken<RevDataFormat<WifiWlsch>>(){}.getType());
      this.revdata.isSuccessful = true;
      return this.revdata;
    }else
    {
      return this.revdata;
    }
    }

  // 设置wifi定时
  public RevDataFormat<WifiWlsch> setWifiWlsch(String devid, String client_id, String token,WifiWlsch wlsch) {
    // The schedule object is sent as the payload, and the reply is parsed back as a WifiWlsch.
    SendDataFormat sdf =new SendDataFormat(token,"android",client_id, CommonTool.getTimestamp(),Method.SET_WIFI_WLSCH.toString(),wlsch);
    String json=gson.toJson(sdf);
    String url="https://router-api.example:5080/oapi?sign=xxxx&devid="+devid;
    HttpManager.HttpResult result= http.postUrl(url,json).send();
     this.revdata=new RevDataFormat<>();
    if(result.isSuccessful)
    {
      this.revdata=gson.fromJson(result.body,new TypeToken<RevDataFormat<WifiWlsch>>(){}.getType());
      this.revdata.isSuccessful = true;
      return this.revdata;
    }else
    {
      return this.revdata;
    }
    }

  // 获取wan带宽限制
  public RevDataFormat<BandWidth> getWanBandWidth(String devid, String client_id, String token) {
    // Returns the WAN bandwidth limit. sendGetData publishes this result differently from the
    // other getters.
    SendDataFormat sdf =new SendDataFormat(token,"android",client_id, CommonTool.getTimestamp(),Method.GET_BAND_WIDTH.toString(),new HashMap());
    String json=gson.toJson(sdf);
    String url="https://router-api.example:5080/oapi?sign=xxxx&devid="+devid;
    HttpManager.HttpResult result= http.postUrl(url,json).send();
    this.revdata=new RevDataFormat<>();
    if(result.isSuccessful)
    {
      this.revdata=gson.fromJson(result.body,new TypeToken<RevDataFormat<BandWidth>>(){}.getType());
      this.revdata.isSuccessful = true;
      return this.revdata;
    }else
    {
      return this.revdata;
    }
  }

  // 设置wan带宽限制，成功时结果中带回所设置的带宽
  public RevDataFormat<BandWidth> setWanBandWidth(String devid, String client_id, String token,BandWidth bandWidth) {
    SendDataFormat sdf =new SendDataFormat(token,"android",client_id, CommonTool.getTimestamp(),Method.SET_BAND_WIDTH.toString(),bandWidth);
    String json=gson.toJson(sdf);
    String url="https://router-api.example:5080/oapi?sign=xxxx&devid="+devid;
    HttpManager.HttpResult result= http.postUrl(url,json).send();
    this.revdata=new RevDataFormat<>();
    if(result.isSuccessful)
    {
      this.revdata=gson.fromJson(result.body,new TypeToken<RevDataFormat<BandWidth>>(){}.getType());
      // Replaces whatever payload the reply parsed with the bandWidth argument, so on success the
      // caller gets back the same object it passed in, whatever the body carried.
      this.revdata.setApp_data(bandWidth);
      this.revdata.isSuccessful = true;
      return this.revdata;
    }else
    {
      return this.revdata;
    }
  }

  /**
   * Fetches the blsch setting as an LcdBlschBean, using the same envelope and endpoint as the
   * Wi‑Fi calls but an api_system command.
   */
  public RevDataFormat<LcdBlschBean> getBlsch(String devid, String client_id, String token) {
    SendDataFormat sdf =new SendDataFormat(token,"android",client_id, CommonTool.getTimestamp(),Method.GET_BLSCH.toString(),new HashMap());
    String json=gson.toJson(sdf);
    String url="https://router-api.example:5080/oapi?sign=xxxx&devid="+devid;
    HttpManager.HttpResult result= http.postUrl(url,json).send();
    // The raw body is logged before parsing, on failure as well as on success.
    L.i(result.body);
    this.revdata=new RevDataFormat<>();
    if(result.isSuccessful)
    {
      this.revdata=gson.fromJson(result.body,new TypeToken<RevDataFormat<LcdBlschBean>>(){}.getType());
      this.revdata.isSuccessful = true;
      return this.revdata;
    }else
    {
      return this.revdata;
    }
  }

  /**
   * Sends the LcdBlschBean as payload and logs the raw reply, then follows the usual reset and
   * parse sequence.
   */
  public RevDataFormat<LcdBlschBean> setBlsch(String devid, String client_id, String token,LcdBlschBean blschBean) {
    SendDataFormat sdf =new SendDataFormat(token,"android",client_id, CommonTool.getTimestamp(),Method.SET_BLSCH.toString(),blschBean);
    String json=gson.toJson(sdf);
    String url="https://router-api.example:5080/oapi?sign=xxxx&devid="+devid;
    HttpManager.HttpResult result= http.postUrl(url,json).send();
    L.i(result.body);
    this.revdata=new RevDataFormat<>();
    if(result.isSuccessful)
    {
      this.revdata=gson.fromJson(result.body,new TypeToken<RevDataFormat<LcdBlschBean>>(){}.getType());
      this.revdata.isSuccessful = true;
      return this.revdata;
    }else
    {
      return this.revdata;
    }
  }

  // 获取访客网络配置
  public RevDataFormat<GuestWifiBean> getGusetWifi(String devid, String client_id, String token) {
    // Guest network settings are read with an empty payload and parsed into a GuestWifiBean.
    SendDataFormat sdf =new SendDataFormat(token,"android",client_id, CommonTool.getTimestamp(),Method.GET_GUEST_WIFI.toString(),new HashMap());
    String json=gson.toJson(sdf);
    String url="https://router-api.example:5080/oapi?sign=xxxx&devid="+devid;
    HttpManager.HttpResult result= http.postUrl(url,json).send();
    L.i(result.body);
    this.revdata=new RevDataFormat<>();
    if(result.isSuccessful)
    {
      this.revdata=gson.fromJson(result.body,new TypeToken<RevDataFormat<GuestWifiBean>>(){}.getType());
      this.revdata.isSuccessful = true;
      return this.revdata;
    }else
    {
      return this.revdata;
    }
  }

  // 设置访客网络配置
  public RevDataFormat<GuestWifiBean> setGusetWifi(String devid, String client_id, String token,GuestWifiBean guestWifiBean) {
    // The guest network bean is sent as the payload. On success the reply is parsed back into the
    // same bean type.
    SendDataFormat sdf =new SendDataFormat(token,"android",client_id, CommonTool.getTimestamp(),Method.SET_GUEST_WIFI.toString(),guestWifiBean);
    String json=gson.toJson(sdf);
    String url="https://router-api.example:5080/oapi?sign=xxxx&devid="+devid;
    HttpManager.HttpResult result= http.postUrl(url,json).send();
    L.i(result.body);
    this.revdata=new RevDataFormat<>();
    if(result.isSuccessful)
    {
      this.revdata=gson.fromJson(result.body,new TypeToken<RevDataFormat<GuestWifiBean>>(){}.getType());
      this.revdata.isSuccessful = true;
      return this.revdata;
    }else
    {
      return this.revdata;
    }
  }

  @Override
  public void sendGetData(String method,String tag)
  {
    // These are independent ifs rather than else-if, but every command string is distinct, so at
    // most one branch runs. An unknown string posts nothing, and a null method throws
    // NullPointerException.
    if(method.equals(Method.GET_WIFI_CONFIG.toString()))
    {
     bus.post(getWifiConfig(devid,client_id,token),tag);
    }
    if(method.equals(Method.GET_WIFI_POWER.toString()))
    {
      bus.post(getWifiPower(devid,client_id,token),tag);
    }
    if(method.equals(Method.GET_WIFI_WLSCH.toString()))
    {
      bus.post(getWifiWlsch(devid,client_id,token),tag);
    }
    if(method.equals(Method.GET_BAND_WIDTH.toString()))
    {
      // Only the bandwidth result is published with postSticky. All other getter results use plain
      // post.
      bus.postSticky(getWanBandWidth(devid,client_id,token),tag);
    }
    if(method.equals(Method.GET_BLSCH.toString()))
    {
      bus.post(getBlsch(devid,client_id,token),tag);
    }
    if(method.equals(Method.GET_GUEST_WIFI.toString()))
    {
      bus.post(getGusetWifi(devid,client_id,token),tag);
    }
  }

  @Override
  public void sendPostData(String method,Object obect,String tag)
  {
    // The object is cast to the payload type of the matched command, so a mismatched object throws
    // ClassCastException before any request is sent. SET_WIFI_CONFIG's map cast is unchecked, so
    // its key and value types are not verified at that point.
    if(method.equals(Method.SET_WIFI_POWER.toString()))
    {
      bus.post(setWifiPower(devid,client_id,token,(WifiPower) obect),tag);
    }
    if(method.equals(Method.SET_WIFI_CONFIG.toString()))
    {
      bus.post(setWifiConfig(devid,client_id,token,(HashMap<String, WifiConfig>) obect),tag);
    }
    if(method.equals(Method.SET_WIFI_WLSCH.toString()))
    {
      bus.post(setWifiWlsch(devid,client_id,token,(WifiWlsch) obect),tag);
    }
    if(method.equals(Method.SET_BAND_WIDTH.toString()))
    {
      // The bandwidth object passed here comes back as the result's app_data on success, because
      // setWanBandWidth overwrites the parsed payload with it.
      bus.post(setWanBandWidth(devid,client_id,token,(BandWidth) obect),tag);
    }
    if(method.equals(Method.SET_BLSCH.toString()))
    {
      bus.post(setBlsch(devid,client_id,token,(LcdBlschBean) obect),tag);
    }
    if(method.equals(Method.SET_GUEST_WIFI.toString()))
    {
      bus.post(setGusetWifi(devid,client_id,token,(GuestWifiBean) obect),tag);
    }
  }
}
