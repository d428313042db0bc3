/*
 * Posts fixed action commands to the system cmd endpoint and reports each reply as a
 * DirectPostRetBean. doReset and doReboot each build a one-key JSON body and hand it to
 * doPostRequest. Replies come back through manageResponse, where a null reply or unreadable JSON
 * becomes an error with an empty code.
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class DirectPostCmdManager
		extends
		AbstractVolleyJSONObjectManager<DirectPostRetBean> {
	public DirectPostCmdManager(RequestQueue queue, VolleyDataListener<DirectPostRetBean> listener) {
		super(queue, listener);
	}

	@Override
	public String getURL(String... params) {
		String serverAddr= GateWayAddress.SERVER_ADDRESS;
		if (serverAddr.endsWith("/")) {
			serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
		}
		
		String cmdAPI="/api/system/cmd";
		if (cmdAPI.startsWith("/")) {
			cmdAPI = cmdAPI.substring(1);
		}
		return serverAddr + "/" + cmdAPI;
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
	
	public void doReset(){
		try {
			// The literal is valid JSON, so the catch is reached only if this string is edited
			// into invalid JSON; then nothing is sent.
			doPostRequest(new JSONObject("{\"action\":\"reset\"}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void doReboot(){
		try {
			// Same as doReset, with the action "reboot".
			doPostRequest(new JSONObject("{\"action\":\"reboot\"}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
