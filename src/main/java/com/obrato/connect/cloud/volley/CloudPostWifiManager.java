package com.obrato.connect.cloud.volley;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.obrato.connect.cloud.zmq.AbstractZmqManager;
import com.obrato.connect.cloud.zmq.ZmqDataListener;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.constants.ServerAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class CloudPostWifiManager extends AbstractVolleyJSONObjectManager<DirectPostRetBean> implements ZmqDataListener {

    private String url;
    private AbstractZmqManager zmq;

    public CloudPostWifiManager(RequestQueue queue, VolleyDataListener<DirectPostRetBean> l) {
        super(queue, l);
        // Registering this object as the ZMQ listener is what routes replies into the callbacks at
        // the end of the class.
        this.zmq = new AbstractZmqManager(this);
    }

    @Override
    public String getURL(final String... params) {
        String urlPrefix = ServerAddress.SERVER_ADDRESS;
        StringBuilder sb = new StringBuilder();
        sb.append(urlPrefix);
        if (!urlPrefix.endsWith("/")) {
            sb.append("/");
        }
        sb.append("api/services/getwifi/getWifiInfo?");
        sb.append("username='");
        // A null value yields empty quotes, and the others are percent-encoded inside literal
        // single quotes. For example, "x y" becomes username='x%20y'.
        sb.append(params!=null&&params[0]!=null?Uri.encode(params[0]):"");
        sb.append("'&password='");
        sb.append(params!=null&&params[1]!=null?Uri.encode(params[1]):"");
        sb.append("'&devid='");
        sb.append(params!=null&&params[2]!=null?Uri.encode(params[2]):"");
        sb.append("'&response=application/json");

        // The built URL is also stored in the field.
        url = sb.toString();
        return url;
    }

    @Override
    public void manageResponse(JSONObject response) {
        try {
            DirectPostRetBean b = DirectPostRetBean.from(response);
            this.notifyDataChanged(b);
        } catch (JSONException e) {
            e.printStackTrace();
            this.notifyErrorOccurred("", "Response has wrong format for this JSON.");
        }
    }

    public void doRequest(final String devid, final String timestamp, final JSONObject data){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs as a POST with the caller's JSON as the data field.
                zmq.doPostRequest("api_ntwk_set_wifi_config", devid, timestamp, data);
            }
        }).start();
    }

    @Override
    public void onZmqDataChanged(String data) {
        // Only success matters here; the raw reply string is ignored and a bean built from 0L is
        // sent.
        this.notifyDataChanged(new DirectPostRetBean(0L));
    }

    @Override
    public void onZmqErrorOccurred(String errCode, String errMsg) {
        this.notifyErrorOccurred(errCode,errMsg);
    }

}
