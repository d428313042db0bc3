/*
 * Requests the getWanBandWidth endpoint and delivers a DirectGetRateBean or an error. A reply with
 * a "code" key and one that DirectGetRateBean.from rejects both end in the same catch block. That
 * block checks for the code again to choose between a code error and a format error. With D.FLAG
 * set, network errors are replaced by D.getDirectRate().
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.obrato.connect.direct.bean.DirectGetRateBean;
import com.obrato.constants.D;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class DirectGetRateManager extends
		AbstractVolleyJSONObjectManager<DirectGetRateBean> {

	public DirectGetRateManager(RequestQueue queue,
			VolleyDataListener<DirectGetRateBean> listener) {
		super(queue, listener);
	}

	@Override
	public String getURL(String... params) {
		String serverAddr= GateWayAddress.SERVER_ADDRESS;
		if (serverAddr.endsWith("/")) {
			serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
		}
		
		String getRateAPI="/api/ntwk/getWanBandWidth";
		if (getRateAPI.startsWith("/")) {
			getRateAPI = getRateAPI.substring(1);
		}
		return serverAddr + "/" + getRateAPI;
	}

	@Override
	public void manageResponse(JSONObject response) {

			// 状态好
			try {
				// from() reads absent keys as 0, so an error reply {"code":N} goes to the code
				// branch below instead of passing as rate data.
				if (response.has("code"))
					throw new JSONException("code");
				DirectGetRateBean getInfo = DirectGetRateBean
						.from(response);
				notifyDataChanged(getInfo);
			} catch (JSONException e) {
				e.printStackTrace();

				// A code reply gets here through the throw above; a reply without one gets here
				// only when from() failed.
				if (response.has("code")) {
				try {
                    // getInt accepts a number or numeric text; a code such as "x" throws and falls
                    // to the generic {code,msg} format error.
                    int code = response.getInt("code");
                    // Codes -3 and -2 have their own messages; any other code is passed on with
                    // an empty message.
                    if (-3 == code) {
						notifyErrorOccurred("-3", "超时，请重新登录");
                    } else if (-2 == code) {
						notifyErrorOccurred("-2", "路由器未设置，请执行设置向导");
                    } else {
						notifyErrorOccurred(String.valueOf(code), "");
                    }
				} catch (JSONException e1) {
					e1.printStackTrace();
					notifyErrorOccurred("",
							"Response has wrong format for this {code,msg} JSON.");
				}
				} else {
					// The rate object itself was malformed, so there is no code to report.
					notifyErrorOccurred("",
							"Response has wrong format for Get Rate JSON.");
				}
			}

	}
	@Override
	public void manageError(VolleyError error) {
		// Substitutes the data from D.getDirectRate() for a network error when D.FLAG is set.
		if(D.FLAG)
            notifyDataChanged(D.getDirectRate());
		else
            super.manageError(error);
	}
}
