/*
 * Posts to the setwifiwlsch endpoint and reports the reply as a DirectPostRetBean. Unlike the
 * schedule getter, this manager does not single out a reply with a "code" key; it is passed to
 * DirectPostRetBean.from like any other object. Network errors are left to the base class.
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class DirectPostSchedManager
		extends
		AbstractVolleyJSONObjectManager<DirectPostRetBean> {
	public DirectPostSchedManager(RequestQueue queue, VolleyDataListener<DirectPostRetBean> listener) {
		super(queue, listener);
	}

	@Override
	public String getURL(String... params) {
		String serverAddr= GateWayAddress.SERVER_ADDRESS;
		if (serverAddr.endsWith("/")) {
			serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
		}
		
		String postSchedAPI="/api/ntwk/setwifiwlsch";
		if (postSchedAPI.startsWith("/")) {
			postSchedAPI = postSchedAPI.substring(1);
		}
		return serverAddr + "/" + postSchedAPI;
	}

	@Override
	public void manageResponse(JSONObject response) {
		// A null reply is turned into an error rather than being passed to from().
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
