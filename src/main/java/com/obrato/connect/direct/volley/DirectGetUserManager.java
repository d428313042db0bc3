/*
 * Requests the getNetworkInfo endpoint and parses the reply into a DirectGetUserBean for the
 * listener. Any reply holding a "code" key is reported as an error with that code. Other replies
 * that DirectGetUserBean.from cannot read give a format error with an empty code. With D.FLAG set,
 * a network error is answered with D.getDirectUsers() instead.
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.obrato.connect.direct.bean.DirectGetUserBean;
import com.obrato.constants.D;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class DirectGetUserManager extends
		AbstractVolleyJSONObjectManager<DirectGetUserBean> {

	public DirectGetUserManager(RequestQueue queue,
			VolleyDataListener<DirectGetUserBean> listener) {
		super(queue, listener);
	}

	@Override
	public String getURL(String... params) {
		// Joins the base and path with a single slash whether or not either side already has one
		// at the seam.
		String serverAddr= GateWayAddress.SERVER_ADDRESS;
		if (serverAddr.endsWith("/")) {
			serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
		}
		
		String getStationAPI="/api/ntwk/getNetworkInfo";
		if (getStationAPI.startsWith("/")) {
			getStationAPI = getStationAPI.substring(1);
		}
		return serverAddr + "/" + getStationAPI;
	}

	@Override
	public void manageResponse(JSONObject response) {
		if (response.has("code")) {
			// 发生错误
			try {
				
				// A code that cannot be read as a string is still an error, reported with empty
				// code and message.
				notifyErrorOccurred(response.getString("code"), "");
			} catch (JSONException e) {
				e.printStackTrace();
				notifyErrorOccurred("", "");
			}
		} else {
			// 状态好
			try {
                DirectGetUserBean userBean = DirectGetUserBean
						.from(response);
				notifyDataChanged(userBean);
			} catch (JSONException e) {
				e.printStackTrace();
				notifyErrorOccurred("",
						"Response has wrong format for Get Terminal Users JSON.");
			}
		}
	}
	@Override
	public void manageError(VolleyError error) {
		if(D.FLAG)
            notifyDataChanged(D.getDirectUsers());
		else
            super.manageError(error);
	}
}
