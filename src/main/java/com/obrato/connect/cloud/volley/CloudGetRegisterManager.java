/*
 * Registers a user for a device serial number with the cloud server. getURL builds the HTTP GET
 * query that the base class sends, and manageResponse parses the JSON reply into a
 * CloudGetRegisterBean for the listener, or reports an error when parsing fails.
 */
package com.obrato.connect.cloud.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.cloud.bean.CloudGetRegisterBean;
import com.obrato.constants.ServerAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class CloudGetRegisterManager extends AbstractVolleyJSONObjectManager<CloudGetRegisterBean> {

    public CloudGetRegisterManager(RequestQueue rq, VolleyDataListener<CloudGetRegisterBean> l) {
        super(rq, l);    
    }

    /**
     * Reads username, password and sn from indices 0 to 2. Each is URL-encoded and placed inside
     * literal single quotes, so a password "p&q" is sent as password='p%26q'; a null array or
     * entry gives ''.
     */
    @Override
    public String getURL(String... params) {
        String host = ServerAddress.SERVER_ADDRESS;
        StringBuilder sb = new StringBuilder();
        sb.append(host);
        if(!host.endsWith("/"))
        	sb.append("/");
        sb.append("api/services/regapi/Get_Regist_user?");
        sb.append("username='").append(null == params || null == params[0] ? "" : encode(params[0])).append("'");
        sb.append("&password='").append(null == params || null == params[1] ? "" : encode(params[1])).append("'");
        sb.append("&sn='").append(null == params || null == params[2] ? "" : encode(params[2])).append("'");        
        sb.append("&response=application/json");
        return sb.toString();
    }

    /**
     * Returns the unencoded value only if UTF-8 were unsupported, which the Java platform rules
     * out.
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
		// Any JSONException from the bean parser becomes a format error with an empty code.
		try {
			CloudGetRegisterBean reg = CloudGetRegisterBean.from(json);
	        notifyDataChanged(reg);
		} catch (JSONException e) {
			e.printStackTrace();
			notifyErrorOccurred("", "Response has wrong format for this JSON.");
		}
    }

}
