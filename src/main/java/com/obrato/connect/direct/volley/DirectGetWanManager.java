/*
 * Requests the getWantcpipInfo endpoint and delivers a DirectGetWanBean or an error to the
 * listener. The reply is checked for a "code" key first; such a reply is an error carrying that
 * code, and only replies without it are parsed. When a network error occurs and D.FLAG is set,
 * D.getDirectWan() is delivered as data instead.
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.obrato.connect.direct.bean.DirectGetWanBean;
import com.obrato.constants.D;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.androidtools.L;
import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class DirectGetWanManager extends
		AbstractVolleyJSONObjectManager<DirectGetWanBean> {

	public DirectGetWanManager(RequestQueue queue,
			VolleyDataListener<DirectGetWanBean> listener) {
		super(queue, listener);
	}

	@Override
	public String getURL(String... params) {
		String serverAddr= GateWayAddress.SERVER_ADDRESS;
		if (serverAddr.endsWith("/")) {
			serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
		}
		
		String getWanAPI="/api/ntwk/getWantcpipInfo";
		if (getWanAPI.startsWith("/")) {
			getWanAPI = getWanAPI.substring(1);
		}
		return serverAddr + "/" + getWanAPI;
	}

	@Override
	public void manageResponse(JSONObject response) {
		L.i("Got Wan JSON:" + response.toString());

		if (response.has("code")) {
			// 发生错误
			try {
				// An empty message is sent alongside the code, so the listener has only the code
				// to tell these errors apart.
				notifyErrorOccurred(response.getString("code"), "");
			} catch (JSONException e) {
				e.printStackTrace();
				notifyErrorOccurred("", "");
			}
		} else {
			// 状态好
			try {
                DirectGetWanBean wanInfo = DirectGetWanBean
						.from(response);
				// Reached only when the reply had no code and from() read it fully.
				notifyDataChanged(wanInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				notifyErrorOccurred("",
						"Response has wrong format for Get Wan Config JSON.");
			}
		}
	}
	@Override
	public void manageError(VolleyError error) {
		if(D.FLAG)
            notifyDataChanged(D.getDirectWan());
		else
            super.manageError(error);
	}
}
