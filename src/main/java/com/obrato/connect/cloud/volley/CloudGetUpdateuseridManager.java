/*
 * Sends an update-user-id request for a device serial number to the cloud server over HTTP. getURL
 * builds the query from username, password and serial, the base class performs it, and
 * manageResponse turns the JSON reply into a CloudGetUpdateuseridBean for the listener.
 */
package com.obrato.connect.cloud.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.cloud.bean.CloudGetUpdateuseridBean;
import com.obrato.constants.ServerAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class CloudGetUpdateuseridManager extends AbstractVolleyJSONObjectManager<CloudGetUpdateuseridBean> {

    public CloudGetUpdateuseridManager(RequestQueue rq, VolleyDataListener<CloudGetUpdateuseridBean> l) {
        super(rq, l);    
    }

    /**
     * Index 0 is the username, 1 the password and 2 the serial number sent as sn; a null array or
     * entry leaves that value as ''.
     */
    @Override
    public String getURL(String... params) {
        String host = ServerAddress.SERVER_ADDRESS;
        StringBuilder sb = new StringBuilder();
        sb.append(host);
        if(!host.endsWith("/"))
        	sb.append("/");
        sb.append("api/services/dev/Updateuserid?");
        sb.append("username='").append(null == params || null == params[0] ? "" : encode(params[0])).append("'");
        sb.append("&password='").append(null == params || null == params[1] ? "" : encode(params[1])).append("'");
        sb.append("&sn='").append(null == params || null == params[2] ? "" : encode(params[2])).append("'");                
        sb.append("&response=application/json");
        return sb.toString();
    }

    /**
     * The catch exists only for the checked exception, since every Java platform supports UTF-8.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void manageResponse(JSONObject json) {
		// The full reply goes to CloudGetUpdateuseridBean.from; a JSONException is reported with
		// an empty error code and a format message.
		try {
			CloudGetUpdateuseridBean bean = CloudGetUpdateuseridBean.from(json);
	        notifyDataChanged(bean);
		} catch (JSONException e) {
			e.printStackTrace();
			notifyErrorOccurred("", "Response has wrong format for this JSON.");
		}
    }

}
