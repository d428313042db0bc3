/*
 * Builds the gateway URL for the wireless-LAN settings POST and hands each JSON reply to the
 * listener as a DirectPostRetBean. A null reply or one that fails to parse is reported as an
 * error, and Volley errors are left to the superclass.
 */
package com.obrato.connect.direct.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.constants.GateWayAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

/**
 * POST /api/ntwk/setwlanconf
 */
public class DirectPostWifiManager extends AbstractVolleyJSONObjectManager<DirectPostRetBean>{

    public DirectPostWifiManager(RequestQueue queue, VolleyDataListener<DirectPostRetBean> l) {
        super(queue, l);
    }

    @Override
    public String getURL(String... params) {
        // Trimming both ends means an address with or without a trailing "/" still gives one
        // separator before "api/ntwk/setwlanconf". The params argument is not used.
        String serverAddress = GateWayAddress.SERVER_ADDRESS;
        if( serverAddress.endsWith("/") ){
            serverAddress = serverAddress.substring(0, serverAddress.length() - 1);
        }
        String serverPath = "/api/ntwk/setwlanconf";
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
                // from() must succeed before notifyDataChanged is reached, so malformed JSON only
                // ever produces the error callback.
                retBean = DirectPostRetBean.from(response);
                notifyDataChanged(retBean);
            } catch (JSONException e) {
                e.printStackTrace();
                notifyErrorOccurred("", "Response has wrong format for this JSON.");
            }
        }
    }

}
