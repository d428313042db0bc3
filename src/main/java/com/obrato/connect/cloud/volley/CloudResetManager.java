/*
 * Asks the device service over ZeroMQ to reset and passes the outcome to a VolleyDataListener as a
 * DirectPostRetBean. doRequest spawns a thread for the GET. AbstractZmqManager invokes
 * onZmqDataChanged or onZmqErrorOccurred on that thread, which in turn call the inherited notify
 * methods.
 */
package com.obrato.connect.cloud.volley;

import com.android.volley.RequestQueue;
import com.obrato.connect.cloud.zmq.AbstractZmqManager;
import com.obrato.connect.cloud.zmq.ZmqDataListener;
import com.obrato.connect.direct.bean.DirectPostRetBean;

import org.json.JSONException;
import org.json.JSONObject;

import tools.googletools.AbstractVolleyJSONObjectManager;
import tools.googletools.VolleyDataListener;

public class CloudResetManager extends AbstractVolleyJSONObjectManager<DirectPostRetBean> implements ZmqDataListener {

    private AbstractZmqManager zmq;

    public CloudResetManager(RequestQueue queue, VolleyDataListener<DirectPostRetBean> l) {
        super(queue, l);
        this.zmq = new AbstractZmqManager(this);
    }

    @Override
    public String getURL(String... params) {
        // Returns an empty address because this command uses only the ZMQ channel.
        return "";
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

    public void doRequest(final String devid, final String timestamp){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No payload is passed, so the data field goes out as an empty string.
                zmq.doGetRequest("api_system_reset", devid, timestamp, null);
            }
        }).start();
    }

    @Override
    public void onZmqDataChanged(String data) {
        // Any reply with code 0 becomes a bean built from 0L; its content is not examined.
        this.notifyDataChanged(new DirectPostRetBean(0L));
    }

    @Override
    public void onZmqErrorOccurred(String errCode, String errMsg) {
        this.notifyErrorOccurred(errCode,errMsg);
    }

}
