/*
 * Loads a device's client list through the cloud. getURL builds and saves the HTTP query;
 * doRequest sends "api_user_client" through the zmq manager on a new thread, and a successful zmq
 * reply makes onZmqDataChanged fetch that saved URL. manageResponse parses the HTTP reply into a
 * DirectGetUserBean, and errors from either step go to the same listener.
 */
package com.obrato.connect.cloud.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.cloud.zmq.AbstractZmqManager;
import com.obrato.connect.cloud.zmq.ZmqDataListener;
import com.obrato.connect.direct.bean.DirectGetUserBean;
import com.obrato.constants.ServerAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tools.androidtools.L;
import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class CloudGetUserManager extends
		AbstractVolleyJSONObjectManager<DirectGetUserBean> implements
		ZmqDataListener {
	/**
	 * Written only by getURL and read by onZmqDataChanged; null until getURL has run.
	 */
	private String url;
	private AbstractZmqManager zmq = new AbstractZmqManager(this);

	public CloudGetUserManager(RequestQueue rq,
			VolleyDataListener<DirectGetUserBean> l) {
		super(rq, l);
	}

	/**
	 * Expects username, password and device id at indices 0, 1 and 2; null values become empty
	 * text between the quotes.
	 */
	@Override
	public String getURL(String... params) {
		String host = ServerAddress.SERVER_ADDRESS;
		StringBuilder sb = new StringBuilder();
		sb.append(host);
		if (!host.endsWith("/"))
			sb.append("/");
		sb.append("api/services/client/getclient?");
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
		L.i("CloudGetUsers:"+json);
		// The whole reply object is handed to DirectGetUserBean.from; a JSONException is turned
		// into a format error.
		try {
			DirectGetUserBean bean = DirectGetUserBean.from(json);
			notifyDataChanged(bean);
		} catch (JSONException e) {
			e.printStackTrace();
			notifyErrorOccurred("", "Response has wrong format for this JSON.");
		}
	}

	/**
	 * The zmq call runs on a new thread for each request; its outcome arrives through the listener
	 * methods below.
	 */
	public void doRequest(final String devid, final String timestamp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				zmq.doGetRequest("api_user_client", devid,
						timestamp, null);
			}
		}).start();
	}

	/**
	 * Uses the zmq reply only as a signal; the client data itself comes from the HTTP GET.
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
