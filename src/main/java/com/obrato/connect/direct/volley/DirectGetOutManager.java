/*
 * Builds the logout address from the gateway server address and turns each JSON reply into a
 * DirectPostRetBean for the listener. A null reply, or one that DirectPostRetBean.from rejects, is
 * reported as an error with an empty code. There is no manageError override, so network errors are
 * left to the base class.
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class DirectGetOutManager
		extends
		AbstractVolleyJSONObjectManager<DirectPostRetBean> {
	public DirectGetOutManager(RequestQueue queue, VolleyDataListener<DirectPostRetBean> listener) {
		super(queue, listener);
	}

	@Override
	public String getURL(String... params) {
		// Slashes are trimmed from both parts so exactly one joins them: a base "B/" and the path
		// "/api/system/logout" give "B/api/system/logout".
		String serverAddr= GateWayAddress.SERVER_ADDRESS;
		if (serverAddr.endsWith("/")) {
			serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
		}

		String logoutAPI="/api/system/logout";
		if (logoutAPI.startsWith("/")) {
			logoutAPI = logoutAPI.substring(1);
		}
		return serverAddr + "/" + logoutAPI;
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
