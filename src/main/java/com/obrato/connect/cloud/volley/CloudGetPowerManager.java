/*
 * Reads a device's Wi-Fi power settings through the cloud in two steps. getURL must run first to
 * build and store the HTTP query; doRequest then sends "api_ntwk_get_wifi_power" through the zmq
 * manager on a new thread, and when that succeeds onZmqDataChanged fetches the stored URL over
 * HTTP. manageResponse maps the 2.4G Wi-Fi entry into a DirectGetPowerBean, and errors from either
 * step reach the same listener.
 */
package com.obrato.connect.cloud.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.cloud.bean.CloudWifisBean;
import com.obrato.connect.cloud.zmq.AbstractZmqManager;
import com.obrato.connect.cloud.zmq.ZmqDataListener;
import com.obrato.connect.direct.bean.DirectGetPowerBean;
import com.obrato.constants.ServerAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tools.androidtools.L;
import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class CloudGetPowerManager extends
		AbstractVolleyJSONObjectManager<DirectGetPowerBean> implements
		ZmqDataListener {
	/**
	 * Last URL built by getURL; null until getURL is called, and read again when the zmq reply
	 * arrives.
	 */
	private String url;
	/**
	 * Created with this object as its listener, so zmq results come back to onZmqDataChanged and
	 * onZmqErrorOccurred.
	 */
	private AbstractZmqManager zmq = new AbstractZmqManager(this);

	public CloudGetPowerManager(RequestQueue rq,
			VolleyDataListener<DirectGetPowerBean> l) {
		super(rq, l);
	}

	/**
	 * Expects username, password and device id at indices 0 to 2; a null array or entry leaves
	 * that value empty between its quotes.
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
		L.i("Cloud get power response: " + json);
		try {
			// The "return" field is a string, not an object, so CloudWifisBean.from parses its
			// text; only the 2.4G entry is read.
			CloudWifisBean wifis = CloudWifisBean.from(json.getJSONObject("getWifiInfoResponse").getString("return"));
			Long powerMode = wifis.getWifi24GBean().getPowerMode();
			int rfMode=wifis.getWifi24GBean().getRfMode();
			// A missing power mode is reported as an error instead of sending a bean; the RF mode
			// is widened to long and stored as the op mode.
			if (null == powerMode)
				notifyErrorOccurred("", "当前功率模式为空");
			else {
				DirectGetPowerBean dbean = new DirectGetPowerBean();
				dbean.setPowerMode(powerMode);
				dbean.setOpMode((long)rfMode);
				notifyDataChanged(dbean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyErrorOccurred("", "Response has wrong format for this JSON.");
		}
	}

	/**
	 * Each call starts a new thread, so the zmq request runs off the caller's thread; the reply
	 * arrives through the listener methods below.
	 */
	public void doRequest(final String devid, final String timestamp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				zmq.doGetRequest("api_ntwk_get_wifi_power", devid,
						timestamp, null);
			}
		}).start();

	}

	/**
	 * The zmq reply body is ignored; it only triggers the HTTP fetch of the stored URL.
	 */
	@Override
	public void onZmqDataChanged(String response) {
		doGetRequest(url);
	}

	@Override
	public void onZmqErrorOccurred(String errCode, String errMsg) {
		notifyErrorOccurred(errCode, errMsg);
	}

}
