/*
 * Builds the gateway URL for the network-info POST, turns each JSON reply into a DirectPostRetBean
 * for the listener, and reports null or malformed replies as errors. On a Volley error with D.FLAG
 * set, the listener gets the result from D instead of taking the superclass error path.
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

/**
 * POST /api/ntwk/setNetworkInfo
 */
public class DirectPostTermParamManager extends AbstractVolleyJSONObjectManager<DirectPostRetBean>{

    public DirectPostTermParamManager(RequestQueue queue, VolleyDataListener<DirectPostRetBean> l) {
        super(queue, l);
    }

    @Override
    public String getURL(String... params) {
        // Both slashes are trimmed so exactly one joins address and path: an address ending in "/"
        // plus "/api/ntwk/setNetworkInfo" gives the address followed by a single
        // "/api/ntwk/setNetworkInfo". The params argument is ignored.
        String serverAddress = GateWayAddress.SERVER_ADDRESS;
        if( serverAddress.endsWith("/") ){
            serverAddress = serverAddress.substring(0, serverAddress.length() - 1);
        }
        String serverPath = "/api/ntwk/setNetworkInfo";
        if( serverPath.startsWith("/") ){
            serverPath = serverPath.substring(1);
        }
        return serverAddress + "/" + serverPath;
    }

    @SuppressWarnings("boxing")
    @Override
    public void manageResponse(JSONObject response) {
        if( response == null ){
            notifyErrorOccurred("", "Response is null.");
        }else{
            DirectPostRetBean retBean ;
            try {
                // notifyDataChanged runs only after from() succeeds, so a JSONException never
                // reaches the listener as data.
                retBean = DirectPostRetBean.from(response);
                notifyDataChanged(retBean);
            } catch (JSONException e) {
                e.printStackTrace();
                notifyErrorOccurred("", "Response has wrong format for this JSON.");
            }
        }

    }

    @SuppressWarnings("boxing")
    @Override
    public void manageError(VolleyError error) {
        // D.FLAG 为真时直接使用 D 提供的返回结果
        if (D.FLAG) {
            DirectPostRetBean retBean = D.getDirectPostRet();
            notifyDataChanged(retBean);
            // Returning here keeps super.manageError from also reporting the failure.
            return;
        }
        super.manageError(error);
        
    }
}
