/*
 * Posts to the setrfpower endpoint and reports the reply as a DirectPostRetBean. A null reply, or
 * one DirectPostRetBean.from cannot read, becomes an error with an empty code and a fixed message.
 * There is no manageError override here, so network errors follow the base class.
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class DirectPostPowerManager
		extends
		AbstractVolleyJSONObjectManager<DirectPostRetBean> {
	public DirectPostPowerManager(RequestQueue queue, VolleyDataListener<DirectPostRetBean> listener) {
		super(queue, listener);
	}

	@Override
	public String getURL(String... params) {
		// Removing the base's trailing slash and the path's leading slash leaves one slash between
		// them.
		String serverAddr= GateWayAddress.SERVER_ADDRESS;
		if (serverAddr.endsWith("/")) {
			serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
		}
		
		String postPowerAPI="/api/ntwk/setrfpower";
		if (postPowerAPI.startsWith("/")) {
			postPowerAPI = postPowerAPI.substring(1);
		}
		return serverAddr + "/" + postPowerAPI;
	}

	@Override
	public void manageResponse(JSONObject response) {
		if (response == null) {
			notifyErrorOccurred("", "Response is null.");
		} else {
			try {
				DirectPostRetBean userBean = DirectPostRetBean
						.from(response);
				notifyDataChanged(userBean);
			} catch (JSONException e) {
				e.printStackTrace();
				notifyErrorOccurred("", "Response has wrong format for this JSON.");
			}
		}
	}
}
