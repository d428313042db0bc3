/*
 * Sends login requests to the system login endpoint and reports each reply as a DirectPostRetBean.
 * A null reply, or one that DirectPostRetBean.from rejects, becomes an error with an empty code.
 * With D.FLAG set, a network error is answered with D.getDirectPostRet() as data.
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.constants.D;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class DirectPostLoginManager
		extends
		AbstractVolleyJSONObjectManager<DirectPostRetBean> {
	public DirectPostLoginManager(RequestQueue queue, VolleyDataListener<DirectPostRetBean> listener) {
		super(queue, listener);
	}

	/**
	 * Static so the login address can be built without a manager instance; the override below
	 * delegates here, so both give the same string.
	 */
	public static String getURL(){
		String serverAddr= GateWayAddress.SERVER_ADDRESS;
		if (serverAddr.endsWith("/")) {
			serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
		}
		
		String loginAPI="/api/system/login";
		if (loginAPI.startsWith("/")) {
			loginAPI = loginAPI.substring(1);
		}
		return serverAddr + "/" + loginAPI;
	}
	
	@Override
	public String getURL(String... params) {
		return getURL();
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
	@Override
	public void manageError(VolleyError error) {
		if(D.FLAG)
            notifyDataChanged(D.getDirectPostRet());
		else
            super.manageError(error);
	}
}
