/*
 * Requests the getwlanconf endpoint and delivers a DirectGetWifiBean or an error to the listener.
 * A reply with a "code" key is reported as an error carrying that code. Other replies go to
 * DirectGetWifiBean.from, and a failure there gives a format error with an empty code. With D.FLAG
 * set, network errors are replaced by D.getDirectWifi() as data.
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.obrato.connect.direct.bean.DirectGetWifiBean;
import com.obrato.constants.D;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class DirectGetWifiManager extends
		AbstractVolleyJSONObjectManager<DirectGetWifiBean> {

	public DirectGetWifiManager(RequestQueue queue,
			VolleyDataListener<DirectGetWifiBean> listener) {
		super(queue, listener);
	}

	@Override
	public String getURL(String... params) {
		// Trimming both parts means a base of "B" or "B/" yields the same
		// "B/api/ntwk/getwlanconf".
		String serverAddr= GateWayAddress.SERVER_ADDRESS;
		if (serverAddr.endsWith("/")) {
			serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
		}

		String getWifiAPI="/api/ntwk/getwlanconf";
		if (getWifiAPI.startsWith("/")) {
			getWifiAPI = getWifiAPI.substring(1);
		}
		return serverAddr + "/" + getWifiAPI;
	}

	@Override
	public void manageResponse(JSONObject response) {
		if (response.has("code")) {
			// 发生错误
			try {
				notifyErrorOccurred(response.getString("code"), "");
			} catch (JSONException e) {
				e.printStackTrace();
				notifyErrorOccurred("", "");
			}
		} else {
			// 状态好
			try {
                DirectGetWifiBean wifiInfo = DirectGetWifiBean
						.from(response);
				notifyDataChanged(wifiInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				notifyErrorOccurred("",
						"Response has wrong format for Get Wifi Config JSON.");
			}
		}
	}
	@Override
	public void manageError(VolleyError error) {
		// The listener then gets data rather than an error, so it cannot tell this case apart from
		// a real reply.
		if(D.FLAG)
            notifyDataChanged(D.getDirectWifi());
		else
            super.manageError(error);
	}
}
