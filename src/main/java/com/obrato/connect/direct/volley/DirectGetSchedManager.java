/*
 * Requests the getwifiwlsch endpoint and gives the listener a DirectGetSchedBean or an error.
 * Unlike the other getters, it checks for a "code" key first and returns early, so the parsing
 * below runs only on replies without a code. With D.FLAG set, a network error is answered with
 * D.getDirectSched() as data.
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.obrato.connect.direct.bean.DirectGetSchedBean;
import com.obrato.constants.D;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.androidtools.L;
import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class DirectGetSchedManager extends
		AbstractVolleyJSONObjectManager<DirectGetSchedBean> {

	public DirectGetSchedManager(RequestQueue queue,
			VolleyDataListener<DirectGetSchedBean> listener) {
		super(queue, listener);
	}

	@Override
	public String getURL(String... params) {
		String serverAddr= GateWayAddress.SERVER_ADDRESS;
		if (serverAddr.endsWith("/")) {
			serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
		}
		
		String getSchedAPI="/api/ntwk/getwifiwlsch";
		if (getSchedAPI.startsWith("/")) {
			getSchedAPI = getSchedAPI.substring(1);
		}
		return serverAddr + "/" + getSchedAPI;
	}

	@Override
	public void manageResponse(JSONObject response) {
		L.i("Get Sched Response: " + response);
		if (response.has("code")) {
			try {
                // The code goes out as text with an empty message; if it cannot be read, both are
                // empty.
                notifyErrorOccurred(response.getString("code"), "");
			} catch (JSONException e) {
				e.printStackTrace();
				notifyErrorOccurred("", "");
			}
			// Without this return, an error reply would also be handed to DirectGetSchedBean.from.
			return;
		}
			// 状态好
			try {
                DirectGetSchedBean getInfo = DirectGetSchedBean
						.from(response);
				notifyDataChanged(getInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				notifyErrorOccurred("",
						"Response has wrong format for Get Scheduler JSON.");
			}
	}
	@Override
	public void manageError(VolleyError error) {
		if(D.FLAG)
            notifyDataChanged(D.getDirectSched());
		else
            super.manageError(error);
	}
}
