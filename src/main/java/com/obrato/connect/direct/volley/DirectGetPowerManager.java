/*
 * Requests the getrfpower endpoint under the gateway server address and gives the listener either
 * a DirectGetPowerBean or an error. A reply carrying a "code" key is always an error. Any other
 * object goes to DirectGetPowerBean.from, and a parse failure becomes a format error with an empty
 * code.
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.obrato.connect.direct.bean.DirectGetPowerBean;
import com.obrato.constants.D;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.androidtools.L;
import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class DirectGetPowerManager extends
		AbstractVolleyJSONObjectManager<DirectGetPowerBean> {

	public DirectGetPowerManager(RequestQueue queue,
			VolleyDataListener<DirectGetPowerBean> listener) {
		super(queue, listener);
	}

	@Override
	public String getURL(String... params) {
		String serverAddr= GateWayAddress.SERVER_ADDRESS;
		if (serverAddr.endsWith("/")) {
			serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
		}
		
		String getPowerAPI="/api/ntwk/getrfpower";
		if (getPowerAPI.startsWith("/")) {
			getPowerAPI = getPowerAPI.substring(1);
		}
		return serverAddr + "/" + getPowerAPI;
	}

	@Override
	public void manageResponse(JSONObject response) {
		L.i("Get Power Response: " + response.toString());
		// 返回的是 Code
		if (response.has("code")) {
			// 发生错误
			try {
				// The code is sent as text with an empty message; if it cannot be read, code and
				// message are both empty.
				notifyErrorOccurred(response.getString("code"), "");
			} catch (JSONException e) {
				e.printStackTrace();
				notifyErrorOccurred("", "");
			}
		} else {
			// 状态好
			try {
                DirectGetPowerBean getInfo = DirectGetPowerBean
						.from(response);
				notifyDataChanged(getInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				notifyErrorOccurred("",
						"Response has wrong format for Get Power JSON.");
			}
		}
	}
	@Override
	public void manageError(VolleyError error) {
		// With D.FLAG set, a network error is replaced by the data from D.getDirectPower(), so the
		// listener sees success; otherwise the base class reports the error.
		if(D.FLAG)
        notifyDataChanged(D.getDirectPower());
		else
            super.manageError(error);
	}
}
