/*
 * Loads a device's 2.4G and 5G Wi-Fi settings through the cloud. getURL builds and stores the HTTP
 * query; doRequest then sends "api_ntwk_get_wifi_config" through the zmq manager on a new thread,
 * and a successful zmq reply makes onZmqDataChanged fetch the stored URL. manageResponse converts
 * both Wi-Fi entries into direct-mode config beans and delivers them together in one
 * DirectGetWifiBean; zmq and parsing errors go to the listener.
 */
package com.obrato.connect.cloud.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.cloud.bean.CloudWifiBean;
import com.obrato.connect.cloud.bean.CloudWifisBean;
import com.obrato.connect.cloud.zmq.AbstractZmqManager;
import com.obrato.connect.cloud.zmq.ZmqDataListener;
import com.obrato.connect.direct.bean.DirectConfig2GBean;
import com.obrato.connect.direct.bean.DirectConfig5GBean;
import com.obrato.connect.direct.bean.DirectGetWifiBean;
import com.obrato.constants.ServerAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tools.androidtools.L;
import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class CloudGetWifiManager extends
		AbstractVolleyJSONObjectManager<DirectGetWifiBean> implements
		ZmqDataListener {
	/**
	 * Holds the last URL from getURL; onZmqDataChanged needs it, so getURL has to run before the
	 * zmq reply.
	 */
	private String url;
	private AbstractZmqManager zmq = new AbstractZmqManager(this);

	public CloudGetWifiManager(RequestQueue rq,
			VolleyDataListener<DirectGetWifiBean> l) {
		super(rq, l);
	}

	/**
	 * Indices 0 to 2 are username, password and device id; a null array or entry gives an empty
	 * quoted value.
	 */
	@Override
	public String getURL(String... params) {
		String host = ServerAddress.SERVER_ADDRESS;
		StringBuilder sb = new StringBuilder();
		sb.append(host);
		if (!host.endsWith("/"))
			sb.append("/");
		sb.append("api/services/getwifi/getWifiInfo?");
		sb.append("username='").append(null == params || null == params[0] ? "" : encode(params[0])).append("'");
		sb.append("&password='").append(null == params || null == params[1] ? "" : encode(params[1])).append("'");
		sb.append("&devid='").append(null == params || null == params[2] ? "" : encode(params[2])).append("'");
		sb.append("&response=application/json");
		return this.url = sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public void manageResponse(JSONObject json) {
		L.i("Cloud get wifi Response: " + json);
		try {
			// The "return" field is a string holding the Wi-Fi data, parsed by
			// CloudWifisBean.from; missing keys throw JSONException and become a format error.
			CloudWifisBean wifis = CloudWifisBean.from(json.getJSONObject(
					"getWifiInfoResponse").getString("return"));
			L.i("CloudWifisBean:"+wifis);
			CloudWifiBean wifi2g = wifis.getWifi24GBean();
			DirectConfig2GBean config2g = new DirectConfig2GBean();
			// Enabled is true only when the cloud value equals 1, so 0 or any other number gives
			// false; channel, encryption type, key and SSID are copied as they are.
			config2g.withChannel(wifi2g.getChannel())
					.withEnabled(1==wifi2g.getEnabled())
					.withEnctype(wifi2g.getEncytpe()).withKey(wifi2g.getKey())
					.withSsid(wifi2g.getSsid());

			CloudWifiBean wifi5g = wifis.getWifi5GBean();
			DirectConfig5GBean config5g = new DirectConfig5GBean();
			// Same mapping as the 2.4G entry, applied to the 5G entry so both bands reach the
			// listener in one bean.
			config5g.withChannel(wifi5g.getChannel())
					.withEnabled(1==wifi5g.getEnabled())
					.withEnctype(wifi5g.getEncytpe()).withKey(wifi5g.getKey())
					.withSsid(wifi5g.getSsid());

			notifyDataChanged(new DirectGetWifiBean().withConfig2g(config2g)
					.withConfig5g(config5g));
		} catch (JSONException e) {
			e.printStackTrace();
			notifyErrorOccurred("", "Response has wrong format for this JSON.");
		}
	}

	public void doRequest(final String devid, final String timestamp) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				zmq.doGetRequest("api_ntwk_get_wifi_config", devid,
						timestamp, null);
			}
		}).start();
	}

	/**
	 * The zmq reply body is ignored and only triggers the HTTP fetch. The mask covers the whole
	 * password because URLEncoder turns a quote into %27, so the quoted value holds no quote;
	 * String.valueOf prints "null" if getURL has not run.
	 */
	@Override
	public void onZmqDataChanged(String response) {
		// the password in the query is masked before logging
		L.i("Cloud get wifi URL:"+String.valueOf(url).replaceAll("password='[^']*'", "password='***'"));
		doGetRequest(url);
	}

	@Override
	public void onZmqErrorOccurred(String errCode, String errMsg) {
		notifyErrorOccurred(errCode, errMsg);
	}

}
